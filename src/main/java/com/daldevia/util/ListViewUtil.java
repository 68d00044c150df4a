package com.daldevia.util;

/**
 * Helpers for sizing a ListView to its rows.
 */
public class ListViewUtil {

	/**
	 * A ListView whose divider is a plain colour without android:dividerHeight reports the
	 * colour's intrinsic height, -1, as its divider height; such a divider takes no room, so it
	 * counts as 0.
	 * 
	 * @param dividerHeight
	 *            the value of ListView.getDividerHeight()
	 * @return the height the dividers really take, never negative
	 */
	public static int getDividerHeight(int dividerHeight) {
		// Any negative value, not only -1, counts as taking no room.
		if (dividerHeight < 0) {
			return 0;
		}
		return dividerHeight;
	}
}
