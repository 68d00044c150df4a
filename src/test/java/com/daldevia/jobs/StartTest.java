/*
 * Runs PortalActivity, the launcher, against the test server from four starting states: first run,
 * a stored session, a newer version on the service, and no reachable service. Each test sets up
 * its state before setupActivity. It then waits for the outcome: a registered customer and the
 * started main screen, the portal finishing, or the update dialog.
 */
package com.daldevia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.daldevia.AppTest;
import com.daldevia.R;
import com.daldevia.app.login.LoginActivity;
import com.daldevia.app.main.MainActivity;
import com.daldevia.app.portal.PortalActivity;
import com.daldevia.basic.LoginManager;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.CustomerDTO;
import com.daldevia.usercontrol.MyUpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: start and first run, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void firstRunShowsTheGuideThenRegistersATemporaryCustomer() {
		PortalActivity portal = Robolectric.setupActivity(PortalActivity.class);
		ViewPager pager = (ViewPager) portal.findViewById(R.id.potral_viewpage);
		waitFor(() -> pager.getAdapter() != null);
		// The guide has exactly two pages, so item 1 is its last.
		assertEquals(2, pager.getAdapter().getCount());

		pager.setCurrentItem(1); // to the last page, back and to it again
		pager.setCurrentItem(0);
		pager.setCurrentItem(1);
		// Registration ends when the app-wide customer has a positive sysNo, and type "0" is what
		// a temporary customer gets.
		waitFor(() -> MyApplication.LoginCustomer != null && MyApplication.LoginCustomer.getSysNo() > 0);
		assertEquals("0", MyApplication.LoginCustomer.getCustomerType());
		Intent main = next(portal);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertNull(next(portal)); // one main screen, not a second one under it
	}

	@Test
	public void aLaterRunChecksTheStoredSession() {
		CustomerDTO customer = new CustomerDTO();
		customer.setSysNo(1001);
		customer.setCustomerType("1");
		customer.setSessionID("no-such-session");
		// The session and version code are stored before the portal starts, so it finds a stored
		// customer to check rather than a first run.
		storeCustomer(customer, null);
		LoginManager.SetVersionCode(1);

		PortalActivity portal = Robolectric.setupActivity(PortalActivity.class);
		waitFor(portal::isFinishing);
		// The service does not know the stored session, so the portal finishes and opens the login
		// screen.
		assertEquals(LoginActivity.class.getName(), next(portal).getComponent().getClassName());
	}

	@Test
	public void aNewerVersionOnTheServiceOffersTheUpdate() {
		// 2 is above the 1 that finally puts back, so the later tests see no newer version.
		server.setConfig("androidversioncode", "2");
		try {
			Robolectric.setupActivity(PortalActivity.class);
			// The dialog appears only after the configuration answer arrives, so it is awaited.
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyUpdateDialog);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.setConfig("androidversioncode", "1");
		}
	}

	@Test
	public void noReachableServiceAndNoStoredConfigurationEndsTheStart() {
		// Nothing is expected to answer on port 9 of the loopback address, so no configuration can
		// be loaded.
		System.setProperty("daldevia.service", "http://127.0.0.1:9/");
		PortalActivity portal = Robolectric.setupActivity(PortalActivity.class);
		waitFor(portal::isFinishing);
		// Giving up clears the app-wide running flag as well as finishing the portal.
		assertEquals(false, MyApplication.APP_RUNNING);
	}
}
