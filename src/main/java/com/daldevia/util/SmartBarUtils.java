package com.daldevia.util;

import android.app.ActionBar;

import java.lang.reflect.Method;

/**
 * Meizu SmartBar: Meizu's Flyme system adds ActionBar.setTabsShowAtBottom(boolean), which moves the
 * action bar tabs into the SmartBar at the bottom of the screen. Other systems lack the method,
 * and then nothing happens.
 */
public class SmartBarUtils {

	/**
	 * Shows the action bar tabs at the bottom (in the SmartBar) on Meizu phones.
	 * 
	 * @param actionbar
	 *            the activity's action bar
	 * @param showAtBottom
	 *            true to show the tabs at the bottom
	 */
	public static void setActionBarTabsShowAtBottom(ActionBar actionbar,
			boolean showAtBottom) {
		try {
			// Looked up by reflection because the method is not part of the Android SDK, so a
			// direct call would not compile.
			Method method = ActionBar.class.getMethod("setTabsShowAtBottom",
					new Class[] { boolean.class });
			// A null actionbar fails inside invoke and ends in the general catch, where it is only
			// logged.
			method.invoke(actionbar, showAtBottom);
		} catch (NoSuchMethodException e) {
			// not a Meizu system
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
