/*
 * For type 1, every touch event goes to the SlideView under the finger, and also to the list
 * itself until a horizontal swipe is detected. ACTION_DOWN records the start point and finds the
 * row. The first move past the touch slop decides horizontal or vertical, and a horizontal
 * decision sends the list one ACTION_CANCEL and skips its own dispatch for the rest of the
 * gesture. Slide state is reset at up or cancel.
 */
package com.belvira.yyzj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 新闻列表。type 为 1(缓存列表)时, 条目的横向滑动交给该条目的 SlideView 处理,
 * 这次手势中列表自己不再滚动也不响应点击; type 为 0 时就是普通的 ListView。
 */
public class NewsListView extends ListView {

	private int type;
	private int mTouchSlop;
	// 按下时手指下的条目
	private SlideView mFocusedItemView;
	private float mDownX;
	private float mDownY;
	// 本次手势是横向滑动
	private boolean mSliding;
	// 本次手势已是纵向滚动
	private boolean mVertical;

	public NewsListView(Context context) {
		super(context);
		init(context);
	}

	public NewsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NewsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Minimum travel in pixels before a move counts as a swipe; SlideView uses the same value.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any other type skips all slide handling, including forwarding to rows.
		if (type != 1) {
			return super.dispatchTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSliding = false;
			mVertical = false;
			mFocusedItemView = null;
			int position = pointToPosition((int) mDownX, (int) mDownY);
			if (position != INVALID_POSITION) {
				// pointToPosition gives an adapter position, so it is offset by the first visible
				// one to get the child index; for example position 12 with 10 first visible is
				// child 2.
				View child = getChildAt(position - getFirstVisiblePosition());
				// Rows that are not a SlideView, such as headers, leave the field null, and the
				// gesture acts as a plain list touch.
				if (child instanceof SlideView) {
					mFocusedItemView = (SlideView) child;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mFocusedItemView != null && !mSliding && !mVertical) {
				float dx = Math.abs(ev.getX() - mDownX);
				float dy = Math.abs(ev.getY() - mDownY);
				// With a slop of 16, a move of dx 20 and dy 5 becomes a swipe, while dx 10 and dy
				// 20 becomes vertical and the list keeps scrolling.
				if (dx > mTouchSlop && dx > dy) {
					mSliding = true;
					// 取消列表自己的滚动和点击
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				} else if (dy > mTouchSlop) {
					mVertical = true;
				}
			}
			break;
		default:
			break;
		}

		if (mFocusedItemView != null) {
			// The row receives every event of the gesture, even after a vertical decision, and
			// makes its own direction choice.
			mFocusedItemView.onRequireTouchEvent(ev);
		}
		// While sliding, the list gets no further events and each event is reported as handled.
		boolean handled = mSliding || super.dispatchTouchEvent(ev);
		// mVertical is not cleared here; it is reset at the next ACTION_DOWN.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mFocusedItemView = null;
			mSliding = false;
		}
		return handled;
	}
}
