/*
 * Drives MainActivity's start against the CmsServer that the base class starts. It checks the home
 * fragment and footer tabs, a retry after an empty category list, the two-press exit, and the
 * channel and ad rows written to the database. Activities are built with Robolectric, and waitFor
 * or settle runs the main looper while background requests post back.
 */
package com.belvira.yyzj;

import android.os.Looper;
import android.widget.TextView;

import com.belvira.yyzj.bean.AdBean;
import com.belvira.yyzj.bean.ChannelBean;
import com.belvira.yyzj.fragment.HomeFragment;
import com.belvira.yyzj.sqlite.AdDBManager;
import com.belvira.yyzj.sqlite.CategoryDBManager;
import com.belvira.yyzj.sqlite.ChannelDBManager;
import com.selnelia.cms.Constant;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, and the channel and ad settings refresh. */
public class MainActivityTest extends AppTestSupport {

	@Test
	public void startShowsCategoriesTabsAndHomeList() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The fragment is polled for rather than looked up directly, since setup() can return
		// before the background category request has posted back.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("HomeFragment") != null);
		HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("HomeFragment");
		assertEquals("1", home.getCatid());
		assertEquals("故事大全", ((TextView) activity.findViewById(R.id.footer_index_textview)).getText());
		assertTrue(activity.findViewById(R.id.footer_bifen_textview).isShown());
		assertTrue(activity.findViewById(R.id.footer_index_imageview).isSelected());
		assertEquals(3, new CategoryDBManager(activity).listAll().size());
	}

	@Test
	public void emptyCategoryListIsAskedAgainOnlyAfterAPauseAndTabsWaitForIt() throws Exception {
		AtomicInteger asked = new AtomicInteger();
		// Port 0 lets the OS pick a free loopback port. Every /list_category request is counted
		// and answered with code 0 and an empty data array.
		HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		empty.createContext("/list_category", ex -> {
			asked.incrementAndGet();
			byte[] body = "{\"code\":\"0\",\"data\":[]}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		empty.start();
		Constant.CMS_URL = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor(() -> asked.get() == 1);
			// Half a second of looper runs must bring no second request, so an empty reply is not
			// retried at once.
			settle(500);
			assertEquals(1, asked.get());
			activity.onClick(activity.findViewById(R.id.footer_recommend_linearlayout));

			// Points back at the full server, then advances the looper clock three seconds so a
			// delayed retry can run and the home fragment appear.
			Constant.CMS_URL = cms.getBaseUrl();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("HomeFragment") != null);
		} finally {
			empty.stop(0);
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first press only shows the exit toast. The second, with no time advanced, is
		// expected to call System.exit.
		activity.onBackPressed();
		assertEquals("再按一次退出程序 ", ShadowToast.getTextOfLatestToast());
		SecurityManager old = System.getSecurityManager();
		final int[] status = { -1 };
		// The manager turns System.exit into a recorded status and a thrown exception, so the test
		// JVM keeps running. checkPermission allows everything else, including restoring the old
		// manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			activity.onBackPressed();
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(old);
		}
		assertEquals(0, status[0]);
	}

	@Test
	public void missingChannelRowIsLoadedWithItsAds() throws Exception {
		final ChannelDBManager channels = new ChannelDBManager(RuntimeEnvironment.getApplication());
		Robolectric.buildActivity(MainActivity.class).setup();
		// Waits for both the channel row and an info ad, since the two may be written at different
		// moments.
		waitFor(() -> channels.getOne() != null && new AdDBManager(RuntimeEnvironment.getApplication()).findByPos("info").size() > 0);
		ChannelBean bean = channels.getOne();
		assertEquals(2, bean.getVersionCode());
		assertTrue(bean.getDownloadUrl().endsWith("files/update.apk"));
		AdDBManager ads = new AdDBManager(RuntimeEnvironment.getApplication());
		List<AdBean> screen = ads.findByPos("screen");
		assertEquals(2, screen.size());
		assertEquals(1, ads.findByPos("banner").size());
		assertNotNull(ads.get("harbor", "info"));
	}

	@Test
	public void channelRowIsAskedAgainOnlyAfterADay() throws Exception {
		final ChannelDBManager channels = new ChannelDBManager(RuntimeEnvironment.getApplication());
		ChannelBean fresh = new ChannelBean();
		fresh.setVersionCode(1);
		fresh.setDownloadUrl("kept");
		fresh.setInputtime(System.currentTimeMillis());
		channels.addSafity(fresh);
		Robolectric.buildActivity(MainActivity.class).setup();
		settle(1000);
		assertEquals("kept", channels.getOne().getDownloadUrl());

		// The row is now 25 hours old, 90,000,000 ms, which is more than a day. The next start
		// must refetch it, and the server's version 2 replaces it.
		fresh.setInputtime(System.currentTimeMillis() - 25L * 60 * 60 * 1000);
		channels.addSafity(fresh);
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> channels.getOne().getVersionCode() == 2);
	}
}
