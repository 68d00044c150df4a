/*
 * Checks the main screen's tabs, the back key, and the cart badge for a logged-in seeded customer.
 * Each tab click changes the screen's current activity. Back retraces the tabs in reverse order,
 * and at the home tab it warns once before finishing. The badge test walks the whole view tree,
 * because badges are found by type and not by id.
 */
package com.daldevia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.daldevia.AppTest;
import com.daldevia.R;
import com.daldevia.app.bar.BarListActivity;
import com.daldevia.app.main.CartActivity;
import com.daldevia.app.main.HomeActivity;
import com.daldevia.app.main.MainActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.usercontrol.BadgeView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the main tabs, their badges and the back key. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends AppTest {
	private MainActivity main;

	@Before
	public void logIn() {
		logInSeededCustomer();
		main = Robolectric.setupActivity(MainActivity.class);
	}

	private void back() {
		// Only a key-down event is dispatched, and that is enough to move back.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * A depth-first walk that collects every BadgeView. It does not descend into a badge.
	 */
	private static void badges(View view, List<BadgeView> found) {
		if (view instanceof BadgeView) {
			found.add((BadgeView) view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				badges(group.getChildAt(i), found);
			}
		}
	}

	@Test
	public void tabsSwitchAndTheBackKeyRetracesThemThenAsksTwiceToExit() {
		assertTrue(main.getCurrentActivity() instanceof HomeActivity);
		main.findViewById(R.id.main_menu_bar).performClick();
		assertTrue(main.getCurrentActivity() instanceof BarListActivity);
		main.findViewById(R.id.main_menu_cart).performClick();
		assertTrue(main.getCurrentActivity() instanceof CartActivity);

		back();
		assertTrue(main.getCurrentActivity() instanceof BarListActivity);
		back();
		assertTrue(main.getCurrentActivity() instanceof HomeActivity);
		back();
		// At the home tab, the first back shows this toast and leaves the screen open. The second
		// back finishes it.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back();
		assertTrue(main.isFinishing());
	}

	@Test
	public void theCartBadgeShowsTheCartCount() {
		MyApplication.ShoppingCartCount = 3;
		// The count is set in the static field, and showCartView is asked to redraw the badges
		// from it.
		main.showCartView();
		List<BadgeView> found = new ArrayList<BadgeView>();
		badges(main.getWindow().getDecorView(), found);
		boolean shown = false;
		for (BadgeView badge : found) {
			// Any one visible badge reading 3 is enough, since the badges are not told apart.
			shown |= badge.getVisibility() == View.VISIBLE && "3".equals(badge.getText().toString());
		}
		assertTrue(shown);
	}
}
