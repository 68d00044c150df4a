package com.daldevia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Bundle;
import android.os.Looper;

import com.androidquery.callback.AbstractAjaxCallback;

import com.daldevia.basic.LoginManager;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.CustomerDTO;
import com.daldevia.model.Store;
import com.daldevia.stubserver.StubServer;
import com.daldevia.wxutil.WechatPay;
import com.daldevia.wxutil.WechatShare;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Base of the job tests: the stub shop server on a free loopback port, and the app's static state cleared as a new
 * process would have it.
 */
public abstract class AppTest {
	protected static StubServer server;

	@Before
	public void startService() throws Exception {
		// One server serves every test in the JVM. It is static, started by the first test, and
		// not stopped here.
		if (server == null) {
			// Port 0 lets the system choose a free port.
			server = StubServer.start(0);
		}
		// Set before any address is built, since AjaxUrl reads this property on every call.
		System.setProperty("daldevia.service", server.getBaseUrl());
		// Static fields outlive a test, so each is set back to its value in a new process.
		MyApplication.exit();
		MyApplication.LoginCustomer = null;
		MyApplication.CustomerStore = null;
		MyApplication.ConfigMap = null;
		MyApplication.ShoppingCartCount = 0;
		MyApplication.ListNotice = null;
		MyApplication.IsNotificationAction = false;
		MyApplication.IsNotificationToPeople = false;
		MyApplication.IsActionOpen = false;
		MyApplication.actionOpenData = null;
		// A private field, reached by reflection.
		ReflectionHelpers.setStaticField(MyApplication.class, "notifySettingInfo", null);
		// LoginManager keeps its own static copies, so they are cleared separately.
		for (String field : new String[] { "LoginCustomer", "CustomerStore", "ListConfiguration", "notifySettingInfo" }) {
			ReflectionHelpers.setStaticField(LoginManager.class, field, null);
		}
		// Share and pay listeners hang on an activity of the test before: each test is a new process.
		ReflectionHelpers.setStaticField(WechatShare.class, "mActivity", null);
		ReflectionHelpers.setStaticField(WechatPay.class, "mActivity", null);
	}

	/** Every activity of the test, to end with it. */
	private final List<Activity> activities = new ArrayList<Activity>();

	@Before
	public void trackActivities() {
		// A new application is made for each test, so this registration does not pile up across
		// tests.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) {
				activities.add(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/**
	 * Ends the test as the process would end: its activities are destroyed (stopping their timers) and the answers
	 * still on their way are taken, so that nothing reaches the main looper of the next test.
	 */
	@After
	public void endActivities() {
		// Newest first, the order in which a back stack unwinds.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (!activities.get(i).isDestroyed()) {
				try {
					ReflectionHelpers.callInstanceMethod(activities.get(i), "performDestroy");
				} catch (RuntimeException e) {
					// an activity that never got far enough to be destroyed
				}
			}
		}
		// Runs after the destroys, so answers to requests the activities made are taken now, not
		// in the next test.
		takeAnswers();
	}

	/** Runs the main looper until no answer is on its way and every one that came is handled. */
	protected static void takeAnswers() {
		// AQuery's static pool that runs the fetches. It is null until the first request.
		ThreadPoolExecutor fetch = ReflectionHelpers.getStaticField(AbstractAjaxCallback.class, "fetchExe");
		// Both the running and the queued fetches must be done. && binds tighter than ||.
		waitFor(() -> fetch == null || fetch.getActiveCount() == 0 && fetch.getQueue().isEmpty());
		// Then handle the answers that the finished fetches posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (and its clock) until the condition holds, as the app's answers arrive. */
	protected static void waitFor(BooleanSupplier condition) {
		boolean met = condition.getAsBoolean();
		// At most 300 rounds. That is 15 s of looper clock at 50 ms a round, and about 3 s of real
		// time at 10 ms a round.
		for (int i = 0; i < 300 && !met; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				// The real sleep lets the fetch threads run, which idling the looper alone does
				// not advance.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			met = condition.getAsBoolean();
		}
		// Fails the test instead of carrying on in a state that was not reached.
		assertTrue("timed out waiting", met);
	}

	/** The next activity that the given one started, or null. */
	protected static Intent next(Activity activity) {
		// Each call takes the intent off the queue, so a second call gives the next one or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The seeded account (1001) logged in to shop 1 by an earlier run, and the app started. */
	protected static void logInSeededCustomer() {
		CustomerDTO customer = new CustomerDTO();
		customer.setSysNo(1001);
		customer.setCustomerType("1");
		customer.setSessionID("session");
		Store store = new Store();
		store.setSysNo(1);
		storeCustomer(customer, store);
		MyApplication.start();
	}

	/** Stores a customer and shop as a earlier run of the app would have. */
	protected static void storeCustomer(CustomerDTO customer, Store store) {
		LoginManager.initLoginManager(RuntimeEnvironment.getApplication());
		LoginManager.SetActiveCustome(customer);
		// A null store stores the customer only.
		if (store != null) {
			LoginManager.SetActiveStore(store);
		}
	}
}
