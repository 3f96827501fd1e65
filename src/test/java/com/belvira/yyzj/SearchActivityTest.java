/*
 * Covers search, reached the way the main screen reaches it. The Enter key runs a query, scrolling
 * to the end loads another page, and a row click starts exactly one activity: a player, an article
 * page or a browser view of a mirror URL. Empty input, a no-match toast and the clear button are
 * checked too. The helpers open the page, search and wait for a row count, and click a row.
 */
package com.belvira.yyzj;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.belvira.yyzj.view.SearchListView;
import com.selnelia.cms.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cms.CmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Search. */
public class SearchActivityTest extends AppTestSupport {

	@Test
	public void enterSearchesLoadMoreAppendsAndVideoRowStartsOnePlayer() throws Exception {
		SearchActivity activity = open();
		final SearchListView list = search(activity, "故事", 10);
		// onScroll with first 0, visible 11 and total 11 puts the end of the list on screen. Going
		// idle then should fetch the next page, adding one row to the ten.
		list.onScroll(list, 0, 11, 11);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(list) == 11);

		Intent play = click(activity, list, 0);
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(3, play.getIntExtra("viewcat", 0));
		assertEquals(cms.getBaseUrl() + "files/video/101.mp4", play.getStringExtra("url"));
	}

	@Test
	public void emptyKeywordSendsNothingNoMatchToastsClearEmptiesAndMirrorOpensUrlOnce() throws Exception {
		SearchActivity activity = open();
		EditText edit = (EditText) activity.findViewById(R.id.search_edittext);
		// Enter on an empty field must start nothing: the spinner stays gone and no toast appears
		// even after half a second.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(View.GONE, activity.findViewById(R.id.search_loading_progressbar).getVisibility());
		settle(500);
		assertEquals(0, ShadowToast.shownToastCount());

		search(activity, "没有这个词", 0);
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(activity.getString(R.string.no_match_datas), ShadowToast.getTextOfLatestToast());

		View clear = activity.findViewById(R.id.clear);
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals("", edit.getText().toString());
		assertEquals(View.INVISIBLE, clear.getVisibility());

		Intent view = click(activity, search(activity, "动画", 1), 0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(cms.getBaseUrl() + "files/mirror/113.html", view.getDataString());
	}

	@Test
	public void articleModeRowOpensNewsDetailAndMirrorItsUrl() throws Exception {
		// Restarts the server with 文章 listed first, which puts search into article mode. Assigning
		// the field keeps the @After stop pointed at the running server, and CMS_URL must follow
		// its new address.
		cms.stop();
		cms = CmsServer.start("文章");
		Constant.CMS_URL = cms.getBaseUrl();
		SearchActivity activity = open();
		Intent detail = click(activity, search(activity, "健康", 7), 0);
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("310", detail.getStringExtra("newsid"));
		Intent view = click(activity, search(activity, "问答", 1), 0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(cms.getBaseUrl() + "files/mirror/313.html", view.getDataString());
	}

	/** Starts SearchActivity with the intent that MainActivity's search icon sends. */
	private static SearchActivity open() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("HomeFragment") != null);
		main.findViewById(R.id.header_search).performClick();
		// Takes the intent the search icon sent without running it, then builds SearchActivity
		// from it.
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	private static SearchListView search(SearchActivity activity, String word, final int expected) throws Exception {
		EditText edit = (EditText) activity.findViewById(R.id.search_edittext);
		edit.setText(word);
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		final SearchListView list = (SearchListView) activity.findViewById(R.id.searchListView);
		final View bar = activity.findViewById(R.id.search_loading_progressbar);
		// The wait ends when the spinner is gone and the row count matches, so an expectation of
		// zero rows still waits for the search to end.
		waitFor(() -> bar.getVisibility() == View.GONE && rows(list) == expected);
		return list;
	}

	private static int rows(ListView list) {
		// Footer views are not rows. For example, 11 adapter items with one footer count as 10,
		// and no adapter counts as 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** Clicks a row and returns the only intent that the click started. */
	private static Intent click(SearchActivity activity, ListView list, int row) {
		// getView makes a fresh row view for performItemClick. The second getNextStartedActivity
		// must be null, so exactly one intent was started.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertNull(shadowOf(activity).getNextStartedActivity());
		return started;
	}
}
