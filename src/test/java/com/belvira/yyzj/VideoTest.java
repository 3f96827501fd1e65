package com.belvira.yyzj;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.transition.ChangeBounds;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belvira.yyzj.bean.NewsBean;
import com.belvira.yyzj.fragment.HomeFragment;
import com.belvira.yyzj.fragment.LocalFragment;
import com.belvira.yyzj.sqlite.NewsDBManager;
import com.belvira.yyzj.video.HttpProxyStoreServer;
import com.belvira.yyzj.video.MyVideoManager;
import com.belvira.yyzj.view.NewsListView;
import com.belvira.yyzj.view.SlideView;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.belvira.yyzj.fragment.HomeFragmentTest.home;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 and 6: playing a video from the home list through the caching proxy, and the cached-videos tab. */
public class VideoTest extends AppTestSupport {

	static Intent onlyPlayIntent(MainActivity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), i.getComponent().getClassName());
		assertNull(shadowOf(a).getNextStartedActivity());
		return i;
	}

	@Test
	public void videoRowPlaysThroughProxyAndIsMarkedDownloadedWhenStored() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeFragment home = home(a);
		NewsListView list = a.findViewById(R.id.newsListView);
		View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		list.performItemClick(row, 1, list.getItemIdAtPosition(1));
		Intent i = onlyPlayIntent(a);
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, i).setup().get();
		NewsBean bean = home.getListBeans().get(0);
		assertEquals(bean.getDesc(), play.videoPlayer.getTitleTextView().getText().toString());
		assertEquals(((TextView) row.findViewById(R.id.list_view_title)).getText(), play.videoPlayer.getTitleTextView().getText());

		play.onTransitionListener.onTransitionEnd(new ChangeBounds());
		NewsDBManager nb = new NewsDBManager(a);
		waitFor(() -> "2".equals(nb.get(bean.getId()).getDownloadstate()) && "2".equals(bean.getDownloadstate()));
		HttpProxyStoreServer proxy = MyVideoManager.getProxy(a);
		assertTrue(proxy.isCached(bean.getVideourl()));
		String path = proxy.getProxyUrl(bean.getVideourl());
		assertTrue(path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()));
		assertTrue(path.contains("storage/emulated/0"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_hasdownload).getVisibility());
	}

	/** Stores the home list's first video through the proxy and marks it downloaded, as playing it does. */
	static NewsBean storeFirstVideo() throws Exception {
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		NewsBean bean = home(first).getListBeans().get(0);
		HttpProxyStoreServer proxy = MyVideoManager.getProxy(first);
		try (InputStream in = new URL(proxy.getProxyUrl(bean.getVideourl())).openStream()) {
			while (in.read(new byte[8192]) != -1) {
			}
		}
		waitFor(() -> proxy.isCached(bean.getVideourl()));
		new NewsDBManager(first).updateDownload("2", bean.getId());
		return bean;
	}

	@Test
	public void localFragmentHostsTheCachedList() throws Exception {
		NewsBean bean = storeFirstVideo();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		home(a);
		a.getSupportFragmentManager().beginTransaction().add(R.id.fragment, LocalFragment.newInstance(null)).commit();
		waitFor(() -> ((HomeFragment) a.getSupportFragmentManager().findFragmentByTag("LocalFragment")).getListBeans().size() == 1);
		HomeFragment cached = (HomeFragment) a.getSupportFragmentManager().findFragmentByTag("LocalFragment");
		assertEquals(1, cached.getType());
		assertEquals(bean.getId(), cached.getListBeans().get(0).getId());
		assertTrue(cached.getView().isShown());
	}

	@Test
	public void cachedTabListsStoredVideoPlaysItAndSwipeDeleteClearsIt() throws Exception {
		NewsBean bean = storeFirstVideo();
		String url = bean.getVideourl();
		HttpProxyStoreServer proxy = MyVideoManager.getProxy(RuntimeEnvironment.getApplication());
		NewsDBManager nb = new NewsDBManager(RuntimeEnvironment.getApplication());

		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeFragment home = home(a);
		assertEquals("2", home.getListBeans().get(0).getDownloadstate());
		a.onClick(a.findViewById(R.id.footer_bifen_linearlayout));
		waitFor(() -> ((NewsListView) a.getSupportFragmentManager().findFragmentByTag("LocalFragment").getView()
				.findViewById(R.id.newsListView)).getChildCount() == 1);
		NewsListView list = a.getSupportFragmentManager().findFragmentByTag("LocalFragment").getView().findViewById(R.id.newsListView);
		SlideView row = (SlideView) list.getChildAt(0);
		assertEquals(bean.getTitle(), ((TextView) row.findViewById(R.id.list_view_title)).getText().toString());

		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		float[] xs = { 300, 280, 220, 150, 100, 100 };
		for (int k = 0; k < xs.length; k++) {
			int action = k == 0 ? MotionEvent.ACTION_DOWN : k == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, action, xs[k], y, 0));
		}
		assertTrue(row.getScrollX() > 0);
		assertEquals(row.getScrollX(), row.findViewById(R.id.holder).getWidth());

		list.performItemClick(row, 0, 0);
		assertEquals(url, onlyPlayIntent(a).getStringExtra("url"));

		row.findViewById(R.id.holder).performClick();
		assertFalse(proxy.isCached(url));
		assertEquals("0", nb.get(bean.getId()).getDownloadstate());
		assertEquals(0, list.getAdapter().getCount());
		waitFor(() -> "0".equals(home.getListBeans().get(0).getDownloadstate()));
	}
}
