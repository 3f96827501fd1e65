package com.belvira.yyzj.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.ListView;

import com.belvira.yyzj.AppTestSupport;
import com.belvira.yyzj.MainActivity;
import com.belvira.yyzj.R;
import com.belvira.yyzj.sqlite.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The apps tab (in article mode). */
public class AppFragmentTest extends AppTestSupport {

	/** In article mode too the apps tab gets the apps category. */
	@Override
	protected String firstCategory() {
		return "文章";
	}

	@Test
	public void secondTabListsAppsLoadsOnePageMoreOnScrollAndOpensClickUrl() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("HomeFragment") != null);
		// a second tap makes the list anew while the first one's page is still on its way (the
		// database, which the page's thread opens first, is held meanwhile)
		synchronized (DatabaseHelper.class) {
			activity.onClick(activity.findViewById(R.id.footer_recommend_linearlayout));
			shadowOf(Looper.getMainLooper()).idle();
			activity.onClick(activity.findViewById(R.id.footer_recommend_linearlayout));
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitFor(() -> list(activity).getAdapter().getCount() == 10);
		Fragment app = activity.getSupportFragmentManager().findFragmentByTag("AppFragment");
		assertEquals("2", ((AppFragment) app).getCatid());
		int apps = 0;
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			apps += f instanceof AppFragment ? 1 : 0;
		}
		assertEquals(1, apps);
		final ListView list = list(activity);
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScroll(list, 0, 10, 10);

		// offline the stop at the bottom only tells so; back online the next stop loads
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(cm);
		NetworkInfo up = cm.getActiveNetworkInfo();
		network.setActiveNetworkInfo(null);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(activity.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
		network.setActiveNetworkInfo(up);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// a second stop at the bottom while the page is pending must not ask for it again
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getAdapter().getCount() == 15);
		settle(300);
		assertEquals(15, list.getAdapter().getCount());

		list.performItemClick(list.getAdapter().getView(14, null, list), 14, 14);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(cms.getBaseUrl() + "files/app/209.apk", open.getDataString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private static ListView list(MainActivity activity) {
		Fragment app = activity.getSupportFragmentManager().findFragmentByTag("AppFragment");
		return (ListView) app.getView().findViewById(R.id.newsListView);
	}
}
