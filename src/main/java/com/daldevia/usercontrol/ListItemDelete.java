package com.daldevia.usercontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A horizontal list row that slides left to uncover its delete button. The layout gives the row
 * content the full width first and the delete button (fixed width) as the last child, which lies
 * beyond the right edge until the row is slid open. ScrollListviewDelete moves it by the finger.
 * Its buttons take no focus, so the list still reports clicks on the row.
 */
public class ListItemDelete extends LinearLayout {

	private Scroller mScroller;
	/**
	 * Rows can be slid open unless setUnDelete was called.
	 */
	private boolean bDelete = true;

	public ListItemDelete(Context context) {
		super(context);
		init(context);
	}

	public ListItemDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		// the buttons inside must not take the row's item clicks away
		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mScroller = new Scroller(context);
	}

	/**
	 * 不允许滑动删除
	 */
	public void setUnDelete() {
		bDelete = false;
	}

	/**
	 * 是否可以滑动删除
	 */
	boolean canDelete() {
		// False as well when the row has no second child or the last child is GONE.
		return bDelete && getDeleteWidth() > 0;
	}

	/**
	 * Width of the delete button, the last child; 0 when it is hidden.
	 */
	int getDeleteWidth() {
		if (getChildCount() < 2) {
			return 0;
		}
		View delete = getChildAt(getChildCount() - 1);
		if (delete.getVisibility() == View.GONE) {
			return 0;
		}
		// This is 0 until the row has been laid out, and the row cannot slide before then.
		return delete.getWidth();
	}

	/**
	 * 跟随手指移动到x (0: 关闭, 删除按钮宽: 全开)
	 */
	void moveTo(int x) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		int max = getDeleteWidth();
		// Kept between 0 (closed) and the delete width (fully open).
		if (x < 0) {
			x = 0;
		} else if (x > max) {
			x = max;
		}
		scrollTo(x, 0);
	}

	/**
	 * After the finger leaves: open when more than half of the button shows, otherwise close.
	 */
	void settle() {
		// With a button 120 wide, a scroll of 61 opens the row and 60 closes it.
		if (getScrollX() > getDeleteWidth() / 2) {
			open();
		} else {
			smoothScrollTo(0);
			if (DeleteAdapter.itemDelete == this) {
				DeleteAdapter.itemDelete = null;
			}
		}
	}

	/**
	 * 滑开显示删除按钮
	 */
	void open() {
		smoothScrollTo(getDeleteWidth());
		DeleteAdapter.itemDelete = this;
	}

	/**
	 * 立即关闭
	 */
	void reSet() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		scrollTo(0, 0);
		if (DeleteAdapter.itemDelete == this) {
			DeleteAdapter.itemDelete = null;
		}
	}

	boolean isOpen() {
		// A row only partly slid also counts as open.
		return getScrollX() != 0;
	}

	private void smoothScrollTo(int x) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		int dx = x - getScrollX();
		// The duration is 2 ms per pixel, so 120 px takes 240 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Steps once per frame until the scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
