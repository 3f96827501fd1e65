/*
 * A ViewPager whose view list carries a copy at each end, with an idle-state listener that jumps
 * off a copy to the real page it mirrors. setViewList must be called before setAdapter, because
 * setAdapter wraps the given PagerPagerAdapter in LoopAdapter using the list held at that moment.
 * LoopAdapter hands each page's view to that adapter just before asking it to build the page. With
 * three or more pages the pager starts on page 1, the first real item.
 */
package com.belvira.yyzj.viewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.belvira.yyzj.adapter.PagerPagerAdapter;

import java.util.List;

/**
 * 循环轮播的 ViewPager。页面列表首尾各多一页:
 * 第 0 页是最后一项的副本, 最后一页是第一项的副本。
 * 滚动停在副本上时, 不带动画地跳到它所复制的那一页, 看起来就是首尾相接。
 */
public class LoopViewPager extends ViewPager {

	private List<View> mViews;

	public LoopViewPager(Context context) {
		super(context);
		init();
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				PagerAdapter adapter = getAdapter();
				// Acts only once scrolling stops, so the jump comes after the swipe settles; two
				// or fewer pages have no copies to leave.
				if (state != SCROLL_STATE_IDLE || adapter == null || adapter.getCount() <= 2) {
					return;
				}
				int count = adapter.getCount();
				int current = getCurrentItem();
				// With 5 pages (3 items), settling on page 0 jumps to page 3, the last real item,
				// and settling on page 4 jumps to page 1.
				if (current == 0) {
					setCurrentItem(count - 2, false);
				} else if (current == count - 1) {
					setCurrentItem(1, false);
				}
			}
		});
	}

	/**
	 * 设置全部页面(含首尾两个副本)
	 */
	public void setViewList(List<View> views) {
		mViews = views;
	}

	/**
	 * 用 setViewList 给的页面和 adapter 建页, 并停在第一项(第 1 页)
	 */
	public void setAdapter(PagerPagerAdapter adapter) {
		// Uses the list set earlier; if none was set, the count is 0 and no page is built.
		super.setAdapter(new LoopAdapter(adapter, mViews));
		// Skips the copy at page 0, so the first page shown is the first real item.
		if (getAdapter().getCount() > 2) {
			setCurrentItem(1, false);
		}
	}

	/**
	 * 建页前先把该页的 view 交给 PagerPagerAdapter, 其余都转给它。
	 */
	private static class LoopAdapter extends PagerAdapter {
		private final PagerPagerAdapter adapter;
		private final List<View> views;

		LoopAdapter(PagerPagerAdapter adapter, List<View> views) {
			this.adapter = adapter;
			this.views = views;
		}

		@Override
		public int getCount() {
			// The page count comes from the view list, not from the wrapped adapter.
			return views == null ? 0 : views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return adapter.isViewFromObject(view, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Order matters: the view for this position is set immediately before the wrapped
			// adapter is asked to build the page.
			adapter.setView(views.get(position));
			return adapter.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			adapter.destroyItem(container, position, object);
		}
	}
}
