/*
 * Lets the pull-to-refresh base drive a plain ListView, deciding from the list's scroll position
 * when a downward pull at the top or an upward pull at the end may begin.
 */
package com.renmedor.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView lv = mRefreshableView;
		if (lv.getCount() == 0 || lv.getHeight() == 0)
			return true;
		// Ready only when row 0 is the first visible row and its top edge is not scrolled above
		// the list; an empty or not yet laid-out list counts as being at the top.
		return lv.getFirstVisiblePosition() == 0
				&& (lv.getChildCount() == 0 || lv.getChildAt(0).getTop() >= 0);
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView lv = mRefreshableView;
		int count = lv.getCount();
		// 未布局(高度为 0)的列表也算在底部
		if (count == 0 || lv.getHeight() == 0)
			return true;
		// When every item already has a child view, for example 3 children for 3 items, there is
		// nothing below to scroll to.
		if (lv.getChildCount() >= count)
			return true;
		return lv.getLastVisiblePosition() >= count - 1;
	}
}
