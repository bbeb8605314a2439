/*
 * Vertical LinearLayout that wraps one scrollable child created by the subclass and watches
 * touches to fire a refresh listener. On a down event it records the Y position and asks the
 * subclass whether the child is at its top or bottom. A move of at least PULL_DISTANCE in an
 * allowed direction fires a type 1 (pull down) or type 2 (pull up) refresh, at most once per
 * gesture. No new refresh starts until onRefreshComplete clears mRefreshing, and getRefreshType
 * tells the listener which kind is running.
 */
package com.renmedor.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 下拉刷新 / 上拉加载：在列表顶部下拉为 1(重新加载)，在列表底部上拉为 2(下一页)。
 * 手势在 dispatchTouchEvent 中观察，事件仍照常交给列表。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	// 手指移动超过这个距离(像素)才算一次拉动
	static final int PULL_DISTANCE = 50;

	T mRefreshableView;
	private OnRefreshListener mOnRefreshListener;
	/**
	 * 0 until the first refresh, then the type last started; it is kept after completion.
	 */
	private int mRefreshType = 0;
	private boolean mRefreshing = false;
	private float mDownY;
	private boolean mTracking = false;
	private boolean mReadyDown = false;
	private boolean mReadyUp = false;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		// This runs from the superclass constructor, so the subclass's own field initialisers have
		// not run yet when createRefreshableView is called.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 列表已在顶部，可以下拉 */
	protected abstract boolean isReadyForPullDown();

	/** 列表最后一项已显示，可以上拉 */
	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public int getRefreshType() {
		return mRefreshType;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mTracking = true;
			// The edge states are sampled once per gesture, at the down event.
			mReadyDown = isReadyForPullDown();
			mReadyUp = isReadyForPullUp();
			break;
		case MotionEvent.ACTION_MOVE:
			// Tracking stops once a pull fires, so one gesture triggers at most one refresh.
			if (mTracking && checkPull(ev.getY() - mDownY))
				mTracking = false;
			break;
		case MotionEvent.ACTION_UP:
			// The up event gets one last check, in case the final position crosses the distance
			// with no move event having done so.
			if (mTracking)
				checkPull(ev.getY() - mDownY);
			mTracking = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			break;
		}
		// Called after the gesture checks, so the child still receives every event.
		boolean handled = super.dispatchTouchEvent(ev);
		// 没有子视图接收按下事件时也要收到后续事件
		return handled || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
	}

	private boolean checkPull(float dy) {
		// Down at Y 100 and then Y 160 gives dy 60 ≥ 50, which fires type 1 if the child was at
		// its top; Y 40 gives -60, which fires type 2 if it was at its bottom.
		if (dy >= PULL_DISTANCE && mReadyDown) {
			startRefresh(1);
			return true;
		}
		if (dy <= -PULL_DISTANCE && mReadyUp) {
			startRefresh(2);
			return true;
		}
		return false;
	}

	private void startRefresh(int type) {
		// While a refresh is running or no listener is set, checkPull still returns true, so the
		// gesture stops being tracked but nothing fires.
		if (mRefreshing || mOnRefreshListener == null)
			return;
		mRefreshing = true;
		mRefreshType = type;
		mOnRefreshListener.onRefresh();
	}
}
