package com.daldevia.usercontrol;

import android.widget.BaseAdapter;

/**
 * Adapter for a ScrollListviewDelete. Only one row (a ListItemDelete) is slid open at a time; it
 * is kept here so ItemDeleteReset can close it, e.g. when the list scrolls or its data changed.
 */
public abstract class DeleteAdapter extends BaseAdapter {

	/** 当前滑开的行 */
	static ListItemDelete itemDelete;

	/**
	 * 关闭滑开的行
	 */
	public static void ItemDeleteReset() {
		// Closes the row at once without animation. reSet also clears itemDelete.
		if (itemDelete != null) {
			itemDelete.reSet();
		}
	}
}
