/*
 * Starts MainActivity under Robolectric against the inherited cms server and checks the home tab.
 * The first page splits into four looping pager items and the list rows, the idle bottom of the
 * list loads the next page, and an empty start offers a refresh. NewsRunnable keeps serving the
 * stored first page for ten minutes and then merges newer items into it. Loads run on background
 * threads, so each result is awaited with waitFor or settle.
 */
package com.belvira.yyzj.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.belvira.yyzj.AppTestSupport;
import com.belvira.yyzj.MainActivity;
import com.belvira.yyzj.PlayActivity;
import com.belvira.yyzj.R;
import com.belvira.yyzj.adapter.NewsListViewAdapter;
import com.belvira.yyzj.bean.CategoryBean;
import com.belvira.yyzj.bean.NewsBean;
import com.belvira.yyzj.runnable.NewsRunnable;
import com.belvira.yyzj.sqlite.CategoryDBManager;
import com.belvira.yyzj.sqlite.NewsDBManager;
import com.belvira.yyzj.sqlite.NewsDownlogDBManager;
import com.belvira.yyzj.view.NewsListView;
import com.belvira.yyzj.viewPager.CircleIndicator;
import com.belvira.yyzj.viewPager.LoopViewPager;
import com.selnelia.cms.Constant;
import com.selnelia.utils.ImageCache;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cms.CmsServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home list, its looping header pager, more pages and refresh; NewsRunnable's first-page freshness. */
public class HomeFragmentTest extends AppTestSupport {

	/** Waits for the home list of MainActivity a. */
	public static HomeFragment home(MainActivity a) throws Exception {
		waitFor(() -> ((HomeFragment) a.getSupportFragmentManager().findFragmentByTag("HomeFragment")).getListBeans() != null);
		return (HomeFragment) a.getSupportFragmentManager().findFragmentByTag("HomeFragment");
	}

	/** Shows the list's last row and stops scrolling there. */
	private static void scrollToBottom(NewsListView list) throws Exception {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The private mOnScrollListener is fetched by reflection and told SCROLL_STATE_IDLE, the
		// event after which the list asks for its next page.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void firstPageFillsPagerAndListThumbnailsAndBottomLoadsMore() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeFragment home = home(a);
		List<NewsBean> beans = home.getBeans();
		// Of the ten first-page items, the first four fill the header pager and the other six are
		// list rows, so the list starts at 103. The pager has six pages, the four plus one copy at
		// each end, and page 1 is the first real one.
		assertEquals(10, beans.size());
		assertEquals("103", home.getListBeans().get(0).getId());
		LoopViewPager pager = a.findViewById(R.id.is_gallery);
		CircleIndicator dots = a.findViewById(R.id.indicator);
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals(4, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isSelected());

		int w = pager.getWidth();
		assertTrue(w > 0);
		pager.beginFakeDrag();
		// Dragging right by a full width from page 1 lands on the copy at page 0, which the pager
		// swaps for the last real page, 4, selecting dot 3. Dragging left from 4 reaches the copy
		// at 5 and wraps back to 1.
		pager.fakeDragBy(w);
		pager.endFakeDrag();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, pager.getCurrentItem());
		assertTrue(dots.getChildAt(3).isSelected());
		pager.beginFakeDrag();
		pager.fakeDragBy(-w);
		pager.endFakeDrag();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());

		NewsListView list = a.findViewById(R.id.newsListView);
		NewsListViewAdapter.ViewHolder row = (NewsListViewAdapter.ViewHolder) list.getChildAt(1).getTag();
		// Child 0 is the header, so child 1 is the first row; it shows item 4's thumbnail once the
		// background load has put that same bitmap into ImageCache.
		waitFor(() -> ((BitmapDrawable) row.thumb.getDrawable()).getBitmap().sameAs(ImageCache.getCache(beans.get(4).getThumb())));

		scrollToBottom(list);
		// The second page adds two rows (6 + 2 = 8) and is stored too, since offset 10 of category
		// 1 in the table yields exactly those two.
		waitFor(() -> home.getListBeans().size() == 8);
		assertEquals("112", home.getListBeans().get(7).getId());
		assertEquals(2, ((List<?>) new NewsDBManager(a).search("1", 10).get("items")).size());

		List<View> pages = (List<View>) getField(home, "viewList");
		// Page 1 opens the first item. Page 0, the copy of the last real page, shows the fourth
		// item's title and opens video 108. Every page, the copies included, starts PlayActivity.
		pages.get(1).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(beans.get(0).getTitle(), i.getStringExtra("title"));
		assertEquals(beans.get(3).getTitle(), ((TextView) pages.get(0).findViewById(R.id.textView)).getText());
		pages.get(0).performClick();
		assertEquals("108", shadowOf(a).getNextStartedActivity().getStringExtra("videoid"));
		for (View page : pages) {
			page.performClick();
			assertEquals(PlayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void nothingFromCmsShowsRefreshThatLoadsOnceCmsIsBack() throws Exception {
		// A stored 视频 category lets MainActivity choose its list without the CMS, which is then
		// stopped, so the first page fails and the no-data view shows. The restarted server has a
		// new port, so CMS_URL is pointed at it again before refresh.
		CategoryBean video = new CategoryBean();
		video.setCatid("1");
		video.setCatname("视频");
		new CategoryDBManager(RuntimeEnvironment.getApplication()).addSafe(video);
		cms.stop();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.nodata).isShown());
		cms = CmsServer.start("视频");
		Constant.CMS_URL = cms.getBaseUrl();
		a.findViewById(R.id.refresh).performClick();
		HomeFragment home = home(a);
		assertEquals(6, home.getListBeans().size());
		assertFalse(a.findViewById(R.id.nodata).isShown());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void firstPageComesFromTableForTenMinutesThenOnlyNewerItemsAreAsked() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		List<List<NewsBean>> got = new ArrayList<>();
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				got.add((List<NewsBean>) ((Map<String, Object>) m.obj).get("items"));
			}
		};
		// run is called on the test thread, so each run's fetch and table writes end before the
		// next line. Its messages reach the handler only when settle runs the main looper.
		new NewsRunnable("1", 0, 0, h, app, "ua", false, "视频").run();
		// This socket listens on a free loopback port but never replies, and CMS_URL is aimed at
		// it. Any request from the second run would be waiting there, so an accept that times out
		// after 300 ms shows the second run used the table only.
		ServerSocket probe = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
		Constant.CMS_URL = "http://127.0.0.1:" + probe.getLocalPort() + "/";
		new NewsRunnable("1", 0, 0, h, app, "ua", false, "视频").run();
		probe.setSoTimeout(300);
		try {
			probe.accept();
			fail("the CMS was asked again within ten minutes");
		} catch (SocketTimeoutException expected) {
		} finally {
			probe.close();
		}
		settle(0);
		assertEquals(2, got.size());
		assertEquals(10, got.get(1).size());

		Constant.CMS_URL = cms.getBaseUrl();
		Map<String, Object> log = new HashMap<>();
		log.put("catid", "1");
		// This logged last download time puts the stored page past its ten minutes, so the run
		// asks the CMS for newer items. Its second message is the table merged with them.
		log.put("last_down_time", "1717166880000");
		new NewsDownlogDBManager(app).addSafity(log);
		NewsDBManager nb = new NewsDBManager(app);
		// 101 and 107 are removed and 108 is marked with download state 2. 101 comes back first,
		// from the CMS, while 108 at index 3 keeps state 2, so stored rows keep their download
		// state in the merge.
		nb.delete("101");
		nb.delete("107");
		nb.updateDownload("2", "108");
		got.clear();
		new NewsRunnable("1", 0, 0, h, app, "ua", false, "视频").run();
		settle(0);
		List<NewsBean> merged = got.get(1);
		assertEquals(10, merged.size());
		assertEquals("101", merged.get(0).getId());
		assertEquals("102", merged.get(2).getId());
		assertEquals("108", merged.get(3).getId());
		assertEquals("2", merged.get(3).getDownloadstate());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void firstReplyOfFourItemsFillsThePagerAndAnEmptyList() throws Exception {
		Map<String, Object> log = new HashMap<>();
		log.put("catid", "1");
		// With this log time the reply holds four items, and all four go to the header pager (6 =
		// 4 + 2 copies), leaving the list empty. Page 4, the last real one, is 108.
		log.put("last_down_time", "1717140000000");
		new NewsDownlogDBManager(RuntimeEnvironment.getApplication()).addSafity(log);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeFragment home = home(a);
		assertEquals(0, home.getListBeans().size());
		assertEquals(6, ((LoopViewPager) a.findViewById(R.id.is_gallery)).getAdapter().getCount());
		assertEquals("108", ((NewsBean) ((List<View>) getField(home, "viewList")).get(4).getTag()).getId());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void freshFirstPageAfterStoredOneKeepsOneHeaderAndTheRows() throws Exception {
		// The first activity fills the table. After the log is made stale and 101 and 107 are
		// removed, a second activity gets the stored page and then a merged one. It must end with
		// one header and one footer around six rows, 6 + 2 adapter entries, with 101 on the first
		// real pager page.
		home(Robolectric.buildActivity(MainActivity.class).setup().get());
		Context app = RuntimeEnvironment.getApplication();
		Map<String, Object> log = new HashMap<>();
		log.put("catid", "1");
		log.put("last_down_time", "1717166880000");
		new NewsDownlogDBManager(app).addSafity(log);
		new NewsDBManager(app).delete("101");
		new NewsDBManager(app).delete("107");

		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeFragment home = home(a);
		waitFor(() -> !appThreadsRunning());
		settle(0);
		NewsListView list = a.findViewById(R.id.newsListView);
		assertEquals("101", home.getBeans().get(0).getId());
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals(1, list.getFooterViewsCount());
		assertEquals(6 + 2, list.getAdapter().getCount());
		assertEquals("101", ((NewsBean) ((List<View>) getField(home, "viewList")).get(1).getTag()).getId());
		assertEquals(home.getListBeans().get(0).getDesc(), ((TextView) list.getChildAt(1).findViewById(R.id.list_view_title)).getText());

		scrollToBottom(list);
		waitFor(() -> home.getListBeans().size() == 8);
	}
}
