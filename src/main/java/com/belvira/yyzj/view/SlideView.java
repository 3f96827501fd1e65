/*
 * Inflates a layout into a horizontal row and moves the whole row with scrollTo to reveal the
 * holder on its right. It has no touch handling of its own; NewsListView forwards each event to
 * onRequireTouchEvent. That method records the down point and start offset, picks a direction once
 * past the touch slop, and tracks the finger clamped between 0 and the holder width. On release it
 * snaps fully open or closed. The listener hears start-scroll once per horizontal gesture and on
 * or off at every release.
 */
package com.belvira.yyzj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belvira.yyzj.R;

/**
 * 可侧滑的列表条目: 内容占满整行, 右边藏着删除按钮(holder)。
 * 触摸事件由 NewsListView 通过 onRequireTouchEvent 转交过来,
 * 横向拖动时整行左移露出删除按钮, 松手时过半则展开, 否则收起。
 */
public class SlideView extends LinearLayout {

	private FrameLayout mViewContent;
	private View mHolder;
	private OnSlideListener mOnSlideListener;
	private int mTouchSlop;

	private float mDownX;
	private float mDownY;
	private int mStartScrollX;
	// 本次手势: 0 未定, 1 横向, 2 纵向
	private int mDirection;

	public SlideView(Context context) {
		super(context);
		initView();
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setOrientation(LinearLayout.HORIZONTAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// Inflates slide_view_merge into this view, so the two views looked up next must come from
		// that layout.
		View.inflate(getContext(), R.layout.slide_view_merge, this);
		mViewContent = (FrameLayout) findViewById(R.id.view_content);
		mHolder = findViewById(R.id.holder);
	}

	/**
	 * 设置条目的内容
	 */
	public void setContentView(View view) {
		// Replaces any earlier content, so a recycled row can reuse the same SlideView.
		mViewContent.removeAllViews();
		mViewContent.addView(view, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/**
	 * 收起
	 */
	public void shrink() {
		// Jumps back with no animation and does not notify the listener.
		scrollTo(0, 0);
	}

	// 删除按钮的宽度, 布局前也可从布局参数读出
	private int getHolderWidth() {
		// getWidth is 0 before the first layout, so the declared width is used instead; that gives
		// pixels only when it is a fixed size, not MATCH_PARENT (-1) or WRAP_CONTENT (-2).
		int width = mHolder.getWidth();
		return width > 0 ? width : mHolder.getLayoutParams().width;
	}

	/**
	 * 处理 NewsListView 转交的触摸事件(坐标为列表的坐标)
	 */
	public void onRequireTouchEvent(MotionEvent event) {
		// The list coordinates are fine here, because only differences from the down point are
		// used.
		float x = event.getX();
		float y = event.getY();
		int holderWidth = getHolderWidth();

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			// Starting from the current offset lets a row that is already open be dragged closed.
			mStartScrollX = getScrollX();
			mDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = x - mDownX;
			float dy = y - mDownY;
			if (mDirection == 0) {
				// Same test and slop as NewsListView on the same events, so both reach the same
				// direction.
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
					mDirection = 1;
					notifySlide(OnSlideListener.SLIDE_STATUS_START_SCROLL);
				} else if (Math.abs(dy) > mTouchSlop) {
					mDirection = 2;
				}
			}
			if (mDirection == 1) {
				// Dragging left gives a negative dx and a larger scroll. With start 0 and holder
				// 100, dx -60 gives 60, dx -150 is clamped to 100, and any rightward drag past 0
				// stays at 0.
				int scrollX = mStartScrollX - (int) dx;
				scrollX = Math.max(0, Math.min(scrollX, holderWidth));
				scrollTo(scrollX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 拖过一半就展开, 否则收起
			if (getScrollX() > holderWidth / 2) {
				scrollTo(holderWidth, 0);
				notifySlide(OnSlideListener.SLIDE_STATUS_ON);
			} else {
				scrollTo(0, 0);
				notifySlide(OnSlideListener.SLIDE_STATUS_OFF);
			}
			// Reset so the next gesture decides its direction afresh.
			mDirection = 0;
			break;
		default:
			break;
		}
	}

	private void notifySlide(int status) {
		if (mOnSlideListener != null) {
			mOnSlideListener.onSlide(this, status);
		}
	}

	/**
	 * Values passed to onSlide: off after closing, start-scroll once a horizontal drag begins, and
	 * on after opening.
	 */
	public interface OnSlideListener {
		int SLIDE_STATUS_OFF = 0;
		int SLIDE_STATUS_START_SCROLL = 1;
		int SLIDE_STATUS_ON = 2;

		void onSlide(View view, int status);
	}
}
