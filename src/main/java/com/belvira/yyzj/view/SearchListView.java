/*
 * A ListView that asks for more data on reaching its end. onScroll records how far the view
 * reaches and the item count. Once scrolling goes idle at the end with no load running,
 * onScrollStateChanged shows the footer's loading area and calls the ILoadMore callback. Callers
 * must set the callback first and clear the loading flag afterwards.
 */
package com.belvira.yyzj.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.belvira.yyzj.R;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class SearchListView extends ListView implements AbsListView.OnScrollListener {
	private View footer;
	int totalItemCount;
	int lastVisiableItem;
	// Blocks repeated loads; only setLoading(false) clears it, so until then reaching the end
	// again does nothing.
	private boolean isLoading = false;
	private ILoadMore mILoadMore;

	public SearchListView(Context context) {
		super(context);
		initView(context);
	}

	public SearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SearchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	@SuppressLint("InflateParams")
	private void initView(Context context) {
		footer = LayoutInflater.from(context).inflate(R.layout.list_view_footer,
				null);
		// The footer is added once, with its loading part hidden until the first load.
		footer.findViewById(R.id.loadingLinearLayout)
				.setVisibility(View.GONE);
		addFooterView(footer);
		setOnScrollListener(this);
	}

	private void loadmore() {
		isLoading = true;
		footer.findViewById(R.id.loadingLinearLayout).setVisibility(
				View.VISIBLE);
		mILoadMore.loadmore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Counts include the footer: with 20 items plus the footer, first visible item 15 and 6
		// visible rows gives 21, equal to totalItemCount.
		if (totalItemCount == lastVisiableItem) {
			if (scrollState == SCROLL_STATE_IDLE) {
				if (!isLoading) {
					footer.setVisibility(View.VISIBLE);
					loadmore();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// One past the index of the last visible row, matching totalItemCount at the end.
		lastVisiableItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	public interface ILoadMore {
		public void loadmore();
	}

	public View getFooter() {
		return footer;
	}

	public void setFooter(View footer) {
		this.footer = footer;
	}

	public int getTotalItemCount() {
		return totalItemCount;
	}

	public void setTotalItemCount(int totalItemCount) {
		this.totalItemCount = totalItemCount;
	}

	public int getLastVisiableItem() {
		return lastVisiableItem;
	}

	public void setLastVisiableItem(int lastVisiableItem) {
		this.lastVisiableItem = lastVisiableItem;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public ILoadMore getmILoadMore() {
		return mILoadMore;
	}

	public void setmILoadMore(ILoadMore mILoadMore) {
		this.mILoadMore = mILoadMore;
	}

}
