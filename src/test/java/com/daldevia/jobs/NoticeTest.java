/*
 * Covers push messages, the notice service, and the notification settings. A message delivered
 * through PushManager goes through PortalActivity, which starts MainActivity when the app is not
 * running, opens NotifyDialogActivity, and logs the message with the service. The notice service
 * bound by the main screen brings a new notice to a badge. The settings follow whichever customer
 * is logged in. setUp resets the static notice flags and the cached settings, and nextOf resolves
 * implicit intents as well as explicit ones.
 */
package com.daldevia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.daldevia.AppTest;
import com.daldevia.R;
import com.daldevia.app.base.NotifyDialogActivity;
import com.daldevia.app.login.LoginActivity;
import com.daldevia.app.main.MainActivity;
import com.daldevia.app.main.PeopleActivity;
import com.daldevia.app.people.NotifySettingActivity;
import com.daldevia.app.people.SettingActivity;
import com.daldevia.app.portal.PortalActivity;
import com.daldevia.basic.LoginManager;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.CustomerDTO;
import com.daldevia.model.Store;
import com.daldevia.service.NoticeService;
import com.daldevia.usercontrol.BadgeView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Job 22: push messages through the push stand-in, the notice service and the notification settings. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends AppTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		MyApplication.ListNotice = null;
		MyApplication.IsNotificationAction = false;
		MyApplication.IsNotificationToPeople = false;
		// Settings cached by an earlier test would otherwise be shown instead of what is stored.
		forgetNotifySettings();
	}

	/** A new process: the settings are read again from where they are kept. */
	private static void forgetNotifySettings() {
		// Both classes hold their own cached copy. Clearing only one would still let the other
		// hand back the old settings.
		ReflectionHelpers.setStaticField(MyApplication.class, "notifySettingInfo", null);
		ReflectionHelpers.setStaticField(LoginManager.class, "notifySettingInfo", null);
	}

	/** Posts to the shop service as another client would, and gives the answer's Entity. */
	static JsonObject service(String key, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/service/" + key).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			// A service error fails the test here. Callers can therefore trust whatever Entity
			// comes back.
			assertEquals(0, answer.getAsJsonObject("ResponseStatus").get("ErrorCode").getAsInt());
			// Returns null when Entity is not a JSON object, for example a JSON null.
			return answer.get("Entity").isJsonObject() ? answer.getAsJsonObject("Entity") : null;
		}
	}

	/** A customer the service has just made, stored as the app's logged-in customer. */
	private CustomerDTO freshCustomer(String type) throws Exception {
		// An empty form is enough for the service to make a new customer.
		JsonObject made = service("tempregisterservice", "");
		CustomerDTO customer = new CustomerDTO();
		customer.setSysNo(made.get("SysNo").getAsInt());
		customer.setSessionID(made.get("SessionID").getAsString());
		customer.setCustomerType(type);
		Store store = new Store();
		store.setSysNo(1);
		storeCustomer(customer, store);
		return customer;
	}

	private Intent nextOf(Class<?> type) {
		Intent it;
		while ((it = shadowOf(app).getNextStartedActivity()) != null) {
			ResolveInfo target = app.getPackageManager().resolveActivity(it, 0);
			// An explicit component decides the name. Otherwise the package manager resolves the
			// intent, and an intent that resolves to nothing is skipped. Every intent looked at is
			// removed from the queue.
			String name = it.getComponent() != null ? it.getComponent().getClassName() : target == null ? null : target.activityInfo.name;
			if (type.getName().equals(name)) {
				return it;
			}
		}
		return null;
	}

	/**
	 * True as soon as any badge in the main window is visible.
	 */
	private static boolean noticeBadgeShown(MainActivity main) {
		List<BadgeView> found = new ArrayList<BadgeView>();
		collect(main.getWindow().getDecorView(), found);
		for (BadgeView badge : found) {
			if (badge.getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		return false;
	}

	private static void collect(View view, List<BadgeView> found) {
		if (view instanceof BadgeView) {
			found.add((BadgeView) view);
		} else if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				collect(((android.view.ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	@Test
	public void aPushMessageOpensTheAppShowsTheNoticeAndLeadsToThePeopleTab() throws Exception {
		LoginManager.initLoginManager(app);
		LoginManager.SetVersionCode(1);
		MyApplication.start(); // an earlier run bound the push service
		// The app ends up not running, so the message below takes the path through the portal and
		// MainActivity.
		MyApplication.exit();

		int before = server.logs("mkt").size();
		// The payload's SysNo becomes the log's BusinessNo, and its Title and Description become
		// the dialog's title and content.
		assertTrue(PushManager.deliverMessage(app, "{\"SysNo\":\"31\",\"Title\":\"新品到店\",\"Description\":\"阳光玫瑰葡萄今日到店\"}"));
		Intent pushed = nextOf(PortalActivity.class);
		PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, pushed).setup().get();
		waitFor(portal::isFinishing);
		Robolectric.buildActivity(MainActivity.class, nextOf(MainActivity.class)).setup();

		Intent[] dialog = new Intent[1];
		// As in LinkTest, the array keeps the dialog's intent once found, because nextOf removes
		// it from the queue.
		waitFor(() -> dialog[0] != null || (dialog[0] = nextOf(NotifyDialogActivity.class)) != null);
		NotifyDialogActivity notice = Robolectric.buildActivity(NotifyDialogActivity.class, dialog[0]).setup().get();
		assertEquals("新品到店", ((TextView) notice.findViewById(R.id.mydialog_title)).getText().toString());
		assertEquals("阳光玫瑰葡萄今日到店", ((TextView) notice.findViewById(R.id.mydialog_content)).getText().toString());
		waitFor(() -> server.logs("mkt").size() > before);
		Map<String, String> log = server.logs("mkt").get(before);
		assertEquals("2", log.get("Type"));
		assertEquals("1", log.get("OperationType"));
		assertEquals("31", log.get("BusinessNo"));

		notice.findViewById(R.id.mydialog_ok).performClick();
		assertTrue(notice.isFinishing());
		// OK starts MainActivity, which opens on the people tab.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, nextOf(MainActivity.class)).setup().get();
		assertTrue(main.getCurrentActivity() instanceof PeopleActivity);
	}

	@Test
	public void aPushMessageWhileTheAppRunsShowsTheNoticeAtOnce() throws Exception {
		freshCustomer("0");
		MyApplication.start();
		assertTrue(PushManager.deliverMessage(app, "{\"SysNo\":\"32\",\"Title\":\"配送提醒\",\"Description\":\"您的订单正在配送\"}"));
		PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, nextOf(PortalActivity.class)).setup().get();
		// With the app running, the portal finishes during setup, and the dialog's intent is
		// already queued.
		assertTrue(portal.isFinishing());
		NotifyDialogActivity notice = Robolectric.buildActivity(NotifyDialogActivity.class, nextOf(NotifyDialogActivity.class)).setup().get();
		assertEquals("配送提醒", ((TextView) notice.findViewById(R.id.mydialog_title)).getText().toString());
		notice.findViewById(R.id.mydialog_cancel).performClick();
		assertTrue(notice.isFinishing());
	}

	@Test
	public void theNoticeServiceOfTheMainScreenBringsANewNoticeToItsBadge() throws Exception {
		CustomerDTO customer = freshCustomer("1");
		MyApplication.start();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// A non-null list shows that the first fetch has returned, and the badge is checked only
		// after it.
		waitFor(() -> MyApplication.ListNotice != null);
		assertTrue(!noticeBadgeShown(main));
		// The main screen has bound exactly one service connection.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

		// Binding a coupon gives the customer a notice the next fetch can find.
		service("bindingcouponservice", "CustomerSysNo=" + customer.getSysNo() + "&CouponCode=XG2026");
		Robolectric.buildService(NoticeService.class).create().bind();
		// Advancing the main looper by 61 seconds runs any task that was delayed by up to that
		// long.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		waitFor(() -> noticeBadgeShown(main));
		assertEquals(1, MyApplication.ListNotice.size());

		controller.pause().stop().destroy();
		// Destroying the main screen unbinds the connection it made.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void notificationSettingsStayWithTheCustomerWhoMadeThem() throws Exception {
		freshCustomer("0");
		MyApplication.start();
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		setting.findViewById(R.id.setting_notify_layout).performClick();
		NotifySettingActivity notify = Robolectric.buildActivity(NotifySettingActivity.class, next(setting)).setup().get();
		// Clicking the radio changes the setting, and back leaves the screen so that it stores the
		// change.
		notify.findViewById(R.id.notifysetting_open_itemradio).performClick();
		notify.findViewById(R.id.notifysetting_btn_back).performClick();
		forgetNotifySettings();
		// A new settings screen has to read the stored value, because the caches were just
		// cleared.
		TextView flag = (TextView) Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.setting_notify_textflag);
		assertEquals("关闭", flag.getText().toString());
		// switched off, a push message opens no notice
		assertTrue(PushManager.deliverMessage(app, "{\"SysNo\":\"33\",\"Title\":\"配送提醒\",\"Description\":\"您的订单正在配送\"}"));
		Robolectric.buildActivity(PortalActivity.class, nextOf(PortalActivity.class)).setup();
		// Setting the portal up must not queue a dialog.
		assertNull(nextOf(NotifyDialogActivity.class));

		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.txt_login_uid)).setText("13800138000");
		((EditText) login.findViewById(R.id.txt_login_pwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> "13800138000".equals(MyApplication.LoginCustomer.getCustomerID()));
		flag = (TextView) Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.setting_notify_textflag);
		// After another customer logs in, the flag no longer shows the setting the first customer
		// made.
		assertEquals("", flag.getText().toString());
	}
}
