/*
 * When given a ViewPager, builds one dot view per real page and keeps the dot for the current page
 * selected through a page-change listener. For a LoopViewPager with more than two pages it ignores
 * the two copies and maps page numbers back to item indices. Calling setViewPager again detaches
 * the listener from the old pager and rebuilds the dots. A later change in the adapter's count is
 * not picked up until it is called again.
 */
package com.belvira.yyzj.viewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.belvira.yyzj.R;

/**
 * 轮播图的圆点指示器: 每一项一个圆点, 当前项的圆点为选中状态。
 * 对 LoopViewPager 不计首尾两个副本, 副本对应它所复制的那一项。
 */
public class CircleIndicator extends LinearLayout {

	private ViewPager mViewPager;
	private int mCount;
	private boolean mLoop;

	private final ViewPager.OnPageChangeListener mListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			select(position);
		}
	};

	public CircleIndicator(Context context) {
		super(context);
		init();
	}

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setViewPager(ViewPager viewPager) {
		if (mViewPager != null) {
			// Detached first, so an old pager no longer drives these dots.
			mViewPager.removeOnPageChangeListener(mListener);
		}
		mViewPager = viewPager;
		removeAllViews();

		PagerAdapter adapter = viewPager.getAdapter();
		int pages = adapter == null ? 0 : adapter.getCount();
		// Same more-than-two rule as LoopViewPager, so a pager with two or fewer pages is treated
		// as a plain one.
		mLoop = viewPager instanceof LoopViewPager && pages > 2;
		mCount = mLoop ? pages - 2 : pages;

		float density = getResources().getDisplayMetrics().density;
		// 8 dp dots with 4 dp on each side; at density 2 that is 16 px and 8 px.
		int size = Math.round(8 * density);
		int margin = Math.round(4 * density);
		for (int i = 0; i < mCount; i++) {
			View dot = new View(getContext());
			dot.setBackgroundResource(R.drawable.indicator_dot);
			LayoutParams lp = new LayoutParams(size, size);
			lp.setMargins(margin, 0, margin, 0);
			addView(dot, lp);
		}
		viewPager.addOnPageChangeListener(mListener);
		// Selects the current page right away, because onPageSelected fires only on later changes.
		select(viewPager.getCurrentItem());
	}

	// 选中页面对应的圆点
	private void select(int page) {
		if (mCount == 0) {
			return;
		}
		// With 3 items (5 pages), page 0, the copy of the last item, gives (0-1+3)%3 = 2, page 1
		// gives 0, and page 4, the copy of the first item, gives 0. Adding mCount keeps the left
		// operand non-negative.
		int item = mLoop ? (page - 1 + mCount) % mCount : page;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == item);
		}
	}
}
