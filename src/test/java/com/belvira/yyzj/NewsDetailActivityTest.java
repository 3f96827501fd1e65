/*
 * Checks the article page. It first loads the detail.html asset; once the article reply arrives
 * and a 200 ms delay passes, it loads a javascript:loadhtml URL carrying the title, the source
 * with its date, and the content. The JS interface opening the next article is covered, as are the
 * no-network panel with its refresh, back, and an unknown article. The start and showArticle
 * helpers build the activity and wait for the article.
 */
package com.belvira.yyzj;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Article detail. */
public class NewsDetailActivityTest extends AppTestSupport {

	@Test
	public void loadsArticleIntoDetailPageAndJsLinkOpensNextArticle() throws Exception {
		NewsDetailActivity activity = start("301");
		WebView web = (WebView) activity.findViewById(R.id.detail_webview);
		assertEquals("file:///android_asset/detail.html", shadowOf(web).getLastLoadedUrl());
		// Reads the asset from the source tree to confirm it defines the three-argument loadhtml
		// that the page URL calls.
		assertTrue(new String(Files.readAllBytes(new File("src/main/assets/detail.html").toPath()),
				StandardCharsets.UTF_8).contains("function loadhtml(title, meta, content)"));
		showArticle(activity);
		// The date is formatted from the epoch value with yyyy-MM-dd in the local zone, as VeDate
		// does, so the expectation holds in any time zone. Quotes inside the content arrive
		// escaped, as in goActivity(\'302\').
		assertEquals("javascript:loadhtml('春季如何给孩子补钙','网络 "
				+ new SimpleDateFormat("yyyy-MM-dd").format(new Date(1717058040000L))
				+ "','<p>春天孩子长得快，要多吃奶制品和豆制品，多晒太阳。</p><p>另见：<a href=\"javascript:void(0)\""
				+ " onclick=\"jsinterface.goActivity(\\'302\\')\">儿童每天喝多少水合适</a></p>')",
				shadowOf(web).getLastLoadedUrl());

		((NewsDetailActivity.JsInteration) shadowOf(web).getJavascriptInterface("jsinterface")).goActivity("302");
		// goActivity must start a new detail page for the given id and finish this one.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("302", next.getStringExtra("newsid"));
		assertTrue(activity.isFinishing());

		// the next article's line break reaches the script string escaped
		NewsDetailActivity second = Robolectric.buildActivity(NewsDetailActivity.class, next).setup().get();
		showArticle(second);
		String url = shadowOf((WebView) second.findViewById(R.id.detail_webview)).getLastLoadedUrl();
		// The URL must hold a backslash followed by n and no real newline, which would cut the
		// script string.
		assertTrue(url.contains("一千毫升水，\\n运动后") && !url.contains("\n"));
	}

	@Test
	public void noNetworkShowsNoDataPanelWhoseRefreshLoadsAndBackFinishes() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(cm);
		NetworkInfo up = cm.getActiveNetworkInfo();
		// NetworkUtils.isNetworkConnected reads a null active network as offline. The previous
		// info is kept so it can be restored.
		network.setActiveNetworkInfo(null);
		NewsDetailActivity activity = start("301");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.nodata).getVisibility());

		network.setActiveNetworkInfo(up);
		activity.findViewById(R.id.refresh).performClick();
		// The panel is hidden as soon as refresh is clicked, before any reply arrives.
		assertEquals(View.GONE, activity.findViewById(R.id.nodata).getVisibility());
		showArticle(activity);
		WebView web = (WebView) activity.findViewById(R.id.detail_webview);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:loadhtml('春季如何给孩子补钙'"));

		activity.findViewById(R.id.detail_back_imageview).performClick();
		assertTrue(activity.isFinishing());

		// online, an article that the CMS does not have shows the panel too, and the spinner ends
		NewsDetailActivity missing = start("999");
		// Polled for, since the missing article's empty reply comes from a background request.
		waitFor(() -> missing.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, missing.findViewById(R.id.news_loading_progressbar).getVisibility());
	}

	private static NewsDetailActivity start(String newsid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
				.putExtra("newsid", newsid);
		return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
	}

	/** Waits for the article, then lets the 200 ms delay before loadhtml pass. */
	private static void showArticle(NewsDetailActivity activity) throws Exception {
		final View bar = activity.findViewById(R.id.news_loading_progressbar);
		waitFor(() -> bar.getVisibility() == View.GONE);
		// idleFor moves the looper clock instead of sleeping, so the delayed post runs at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}
}
