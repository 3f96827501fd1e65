/*
 * Exercises video caching end to end. A home list video row opens PlayActivity, and playing stores
 * the file through HttpProxyStoreServer and marks the row downloaded (state "2") both in the
 * database and in memory. The cached tab lists stored videos, deletes one by swipe and plays
 * another. storeVideos stores videos without playing them, onlyPlayIntent checks that a click
 * started only the player, and assertMarks reads a row's download icon and its 已下载 mark.
 */
package com.belvira.yyzj;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.transition.ChangeBounds;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belvira.yyzj.bean.NewsBean;
import com.belvira.yyzj.fragment.HomeFragment;
import com.belvira.yyzj.fragment.LocalFragment;
import com.belvira.yyzj.sqlite.DatabaseHelper;
import com.belvira.yyzj.sqlite.NewsDBManager;
import com.belvira.yyzj.video.HttpProxyStoreServer;
import com.belvira.yyzj.video.MyVideoManager;
import com.belvira.yyzj.view.NewsListView;
import com.belvira.yyzj.view.SlideView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.belvira.yyzj.fragment.HomeFragmentTest.home;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Playing a video from the home list through the caching proxy, and the cached-videos tab. */
public class VideoTest extends AppTestSupport {

	static Intent onlyPlayIntent(MainActivity a) {
		// Takes the first started intent and requires the queue to be empty after it, so a click
		// that started two activities fails.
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
		// Turns adapter position 1 into a child index, which is child 1 when the first visible
		// position is 0. Position 1 shows the first bean of getListBeans, as the title checks
		// below confirm.
		View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		list.performItemClick(row, 1, list.getItemIdAtPosition(1));
		Intent i = onlyPlayIntent(a);
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, i).setup().get();
		NewsBean bean = home.getListBeans().get(0);
		assertEquals(bean.getDesc(), play.videoPlayer.getTitleTextView().getText().toString());
		assertEquals(((TextView) row.findViewById(R.id.list_view_title)).getText(), play.videoPlayer.getTitleTextView().getText());

		// Fires the player's transition-end listener by hand. After it, the video is expected to
		// be stored and the row marked.
		play.onTransitionListener.onTransitionEnd(new ChangeBounds());
		NewsDBManager nb = new NewsDBManager(a);
		// Both the database row and the home list's own bean object must turn to "2".
		waitFor(() -> "2".equals(nb.get(bean.getId()).getDownloadstate()) && "2".equals(bean.getDownloadstate()));
		HttpProxyStoreServer proxy = MyVideoManager.getProxy(a);
		assertTrue(proxy.isCached(bean.getVideourl()));
		// For a stored video, the proxy gives a file path under the external storage root set in
		// startCms, which ends in storage/emulated/0.
		String path = proxy.getProxyUrl(bean.getVideourl());
		assertTrue(path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()));
		assertTrue(path.contains("storage/emulated/0"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_hasdownload).getVisibility());
	}

	/** Stores the home list's first count videos through the proxy and marks them downloaded, as playing them does. */
	static List<NewsBean> storeVideos(int count) throws Exception {
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		List<NewsBean> beans = home(first).getListBeans().subList(0, count);
		HttpProxyStoreServer proxy = MyVideoManager.getProxy(first);
		for (NewsBean bean : beans) {
			// Reading the proxy stream to its end makes the proxy fetch and store the whole file;
			// the try block closes the stream.
			try (InputStream in = new URL(proxy.getProxyUrl(bean.getVideourl())).openStream()) {
				while (in.read(new byte[8192]) != -1) {
				}
			}
			// Storing can finish after the last byte is read, so the cache flag is polled for.
			waitFor(() -> proxy.isCached(bean.getVideourl()));
			new NewsDBManager(first).updateDownload("2", bean.getId());
		}
		return beans;
	}

	@Test
	public void localFragmentHostsTheCachedList() throws Exception {
		NewsBean bean = storeVideos(1).get(0);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		home(a);
		FragmentManager fm = a.getSupportFragmentManager();
		Fragment local = LocalFragment.newInstance(null);
		fm.beginTransaction().add(R.id.fragment, local).commit();
		// The cached list is a HomeFragment found by the tag LocalFragment in the activity's
		// manager, not the LocalFragment object itself.
		waitFor(() -> ((HomeFragment) fm.findFragmentByTag("LocalFragment")).getListBeans().size() == 1);
		HomeFragment cached = (HomeFragment) fm.findFragmentByTag("LocalFragment");
		assertEquals(1, cached.getType());
		assertEquals(bean.getId(), cached.getListBeans().get(0).getId());
		assertTrue(cached.getView().isShown());

		// its view made again finds the cached list it made and does not add it a second time
		fm.beginTransaction().detach(local).commitNow();
		fm.beginTransaction().attach(local).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(cached, fm.findFragmentByTag("LocalFragment"));
	}

	@Test
	public void cachedTabListsStoredVideosSwipeDeleteClearsOneAndARowPlays() throws Exception {
		List<NewsBean> stored = storeVideos(2);
		NewsBean bean = stored.get(0);
		String url = bean.getVideourl();
		HttpProxyStoreServer proxy = MyVideoManager.getProxy(RuntimeEnvironment.getApplication());
		NewsDBManager nb = new NewsDBManager(RuntimeEnvironment.getApplication());

		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeFragment home = home(a);
		assertEquals("2", home.getListBeans().get(0).getDownloadstate());
		// a second tap makes the cached list anew while the first one's reply is still on its way
		// (the database, which the reply's thread opens first, is held meanwhile)
		synchronized (DatabaseHelper.class) {
			// Both taps and their looper runs happen inside the lock, so neither reply can be
			// handled before the second tap.
			a.onClick(a.findViewById(R.id.footer_bifen_linearlayout));
			shadowOf(Looper.getMainLooper()).idle();
			a.onClick(a.findViewById(R.id.footer_bifen_linearlayout));
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitFor(() -> ((NewsListView) a.getSupportFragmentManager().findFragmentByTag("LocalFragment").getView()
				.findViewById(R.id.newsListView)).getChildCount() == 2);
		// Exactly one type 1 HomeFragment must remain, so the late first reply did not add a
		// second cached list.
		int cachedLists = 0;
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			cachedLists += f instanceof HomeFragment && ((HomeFragment) f).getType() == 1 ? 1 : 0;
		}
		assertEquals(1, cachedLists);
		NewsListView list = a.getSupportFragmentManager().findFragmentByTag("LocalFragment").getView().findViewById(R.id.newsListView);
		SlideView row = (SlideView) list.getChildAt(0);
		assertEquals(bean.getTitle(), ((TextView) row.findViewById(R.id.list_view_title)).getText().toString());
		assertMarks(row, View.GONE, View.VISIBLE);

		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Six events 10 ms apart at the row's middle height: DOWN at x 300, MOVEs to 280, 220, 150
		// and 100, and UP at 100. That is a 200-pixel drag to the left.
		float[] xs = { 300, 280, 220, 150, 100, 100 };
		for (int k = 0; k < xs.length; k++) {
			int action = k == 0 ? MotionEvent.ACTION_DOWN : k == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, action, xs[k], y, 0));
		}
		assertTrue(row.getScrollX() > 0);
		assertEquals(row.getScrollX(), row.findViewById(R.id.holder).getWidth());

		row.findViewById(R.id.holder).performClick();
		// The delete clears the proxy cache and the database state at once. The home list's bean
		// is updated later, hence the wait.
		assertFalse(proxy.isCached(url));
		assertEquals("0", nb.get(bean.getId()).getDownloadstate());
		assertEquals(1, list.getAdapter().getCount());
		waitFor(() -> "0".equals(home.getListBeans().get(0).getDownloadstate()));

		// back on the home tab the deleted video's row shows the download icon, the other one 已下载
		a.onClick(a.findViewById(R.id.footer_index_linearlayout));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		NewsListView homeList = home.getView().findViewById(R.id.newsListView);
		// Children 1 and 2 hold the first and second stored videos. Only the deleted first one
		// shows the download icon again.
		assertMarks(homeList.getChildAt(1), View.VISIBLE, View.GONE);
		assertMarks(homeList.getChildAt(2), View.GONE, View.VISIBLE);

		// a downloaded row whose file is gone shows the download icon and is written back as 0
		MyVideoManager.clearDefaultCache(a, stored.get(1).getVideourl());
		assertMarks(homeList.getAdapter().getView(2, null, homeList), View.VISIBLE, View.GONE);
		assertEquals("0", nb.get(stored.get(1).getId()).getDownloadstate());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Row 0 of the cached list is now the second video, and the play intent carries its
		// original video URL rather than a proxy path.
		assertEquals(stored.get(1).getVideourl(), onlyPlayIntent(a).getStringExtra("url"));
	}

	/** The download icon's and the 已下载 mark's visibility in a video row. */
	private static void assertMarks(View row, int download, int hasDownload) {
		assertEquals(download, row.findViewById(R.id.download).getVisibility());
		assertEquals(hasDownload, row.findViewById(R.id.tv_hasdownload).getVisibility());
	}
}
