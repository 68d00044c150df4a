package com.daldevia.usercontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

/**
 * The upper view of a ScrollViewContainer: a ScrollView that lets the container pull up to the
 * lower view only while it is scrolled to its end.
 */
public class MyScrollView extends ScrollView {

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		ViewParent parent = getParent();
		if (parent instanceof ScrollViewContainer) {
			((ScrollViewContainer) parent).canPullUp = isScrollBottom();
		}
	}

	/**
	 * 是否已滚动到底部
	 */
	public boolean isScrollBottom() {
		View child = getChildAt(0);
		return child == null || getScrollY() + getHeight() >= child.getMeasuredHeight();
	}
}
