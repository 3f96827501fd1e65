/*
 * Runs CategoryRunnable on the test thread and queries NewsDBManager over rows the test writes. It
 * checks when stored categories replace a CMS fetch and how news pages are sorted, sliced and
 * filtered.
 */
package com.belvira.yyzj.sqlite;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belvira.yyzj.AppTestSupport;
import com.belvira.yyzj.bean.CategoryBean;
import com.belvira.yyzj.bean.NewsBean;
import com.belvira.yyzj.runnable.CategoryRunnable;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Stored categories and the paged news table. */
public class StoredListsTest extends AppTestSupport {
	private final Context c = RuntimeEnvironment.getApplication();

	private List<CategoryBean> runCategories() throws Exception {
		// A one-slot array lets the Handler's lambda hand back the message's object, which is set
		// only when the main looper delivers it; hence the wait.
		final Object[] got = new Object[1];
		new CategoryRunnable(new Handler(Looper.getMainLooper(), m -> {
			got[0] = m.obj;
			return true;
		}), c).run();
		waitFor(() -> got[0] != null);
		return (List<CategoryBean>) got[0];
	}

	private void storeCategory(String name, String id) {
		CategoryBean b = new CategoryBean();
		b.setCatname(name);
		b.setCatid(id);
		new CategoryDBManager(c).add(b);
	}

	@Test
	public void storedCategoriesAreUsedUnlessTheFirstIsArticles() throws Exception {
		storeCategory("视频", "9");
		assertEquals("9", runCategories().get(0).getCatid());

		// With 文章 stored first the runnable fetches again, giving three categories with 视频 first,
		// and the stored row with catid 9 is gone.
		new CategoryDBManager(c).deleteAll();
		storeCategory("文章", "9");
		List<CategoryBean> fresh = runCategories();
		assertEquals(3, fresh.size());
		assertEquals("视频", fresh.get(0).getCatname());
		assertEquals(null, new CategoryDBManager(c).getOne("9"));
	}

	@Test
	public void newsSearchPagesTenNewestFirstAndFiltersByDownloadState() {
		NewsDBManager news = new NewsDBManager(c);
		// Thirteen rows with inputtime 100 to 1300; only n13 is in category 2, and n5 and n10 have
		// download state 2.
		for (int i = 1; i <= 13; i++) {
			NewsBean b = new NewsBean();
			b.setId("n" + i);
			b.setCatid(i == 13 ? "2" : "1");
			b.setInputtime(String.valueOf(i * 100));
			b.setDownloadstate(i % 5 == 0 ? "2" : "0");
			news.add(b);
		}
		// Category 1 holds twelve rows, newest first: offset 0 gives n12 to n3, offset 10 gives n2
		// and n1, and offset 20 gives an empty map. Catid "0" spans all categories and is led by
		// n13.
		List<NewsBean> first = (List<NewsBean>) news.search("1", 0).get("items");
		assertEquals(10, first.size());
		assertEquals("n12", first.get(0).getId());
		assertEquals("n3", first.get(9).getId());
		List<NewsBean> second = (List<NewsBean>) news.search("1", 10).get("items");
		assertEquals("n2 n1", second.get(0).getId() + " " + second.get(1).getId());
		assertTrue(news.search("1", 20).isEmpty());
		assertEquals("n13", ((List<NewsBean>) news.search("0", 0).get("items")).get(0).getId());

		// The third argument keeps only rows with that download state, here n10 and n5.
		Map done = news.search("1", 0, 2);
		List<NewsBean> cached = (List<NewsBean>) done.get("items");
		assertEquals(2, cached.size());
		assertEquals("n10 n5", cached.get(0).getId() + " " + cached.get(1).getId());
	}
}
