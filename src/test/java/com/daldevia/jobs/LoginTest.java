/*
 * Runs the login screens against the shop service: password login, phone binding, password reset,
 * and the two registration flows that nothing in the app opens. Before each test, a temporary
 * customer is registered through call, stored in shop 1, and MainActivity is opened on its people
 * tab. The tests then move from screen to screen with follow, which checks the type of each
 * started intent. SMS codes are read back with StubServer.lastSmsCode, and newPhone gives every
 * test a number no other test has used. Service answers arrive asynchronously, so the tests wait
 * with await, which allows up to three waitFor periods.
 */
package com.daldevia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daldevia.AppTest;
import com.daldevia.R;
import com.daldevia.app.base.WebViewActivity;
import com.daldevia.app.login.LoginActivity;
import com.daldevia.app.login.LoginPhoneActivity;
import com.daldevia.app.login.LoginReg1Activity;
import com.daldevia.app.login.LoginReg2Activity;
import com.daldevia.app.login.LoginReg3Activity;
import com.daldevia.app.login.LoginRegActivity;
import com.daldevia.app.main.MainActivity;
import com.daldevia.app.main.PeopleActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.CustomerDTO;
import com.daldevia.model.Store;
import com.daldevia.stubserver.StubServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 14: password login, phone binding and registration with SMS codes, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {
	/**
	 * The counter is seeded from the clock modulo 50,000,000, so separate runs start from
	 * different numbers and each call moves it on by one.
	 */
	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 50000000));

	/** A phone number no other test has used. */
	static String newPhone() {
		// The counter is padded to eight digits after 136. For example, a value of 1234 gives
		// 13600001234.
		return String.format("136%08d", PHONES.incrementAndGet());
	}

	/** Calls the shop service the way another client would, and returns its answer. */
	static JsonObject call(String key, String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/service/" + key).openConnection();
		c.setDoOutput(true);
		StringBuilder b = new StringBuilder();
		// kv alternates keys and values. For example, call(k, "Phone", "136...", "SMSType", "1")
		// posts Phone=136...&SMSType=1. Only the values are URL-encoded, and an odd count of
		// strings throws an index error.
		for (int i = 0; i < kv.length; i += 2)
			b.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		try (OutputStream out = c.getOutputStream()) {
			out.write(b.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The whole answer is parsed as one JSON object, and its error code is not checked here.
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** Like waitFor, with more time for answers that go through several calls. */
	static void await(BooleanSupplier condition) {
		// The AssertionError from the first two waits is swallowed and the third one is rethrown.
		// The total wait is therefore about three times that of waitFor.
		for (int i = 0; i < 3; i++) {
			try {
				waitFor(condition);
				return;
			} catch (AssertionError e) {
				if (i == 2) throw e;
			}
		}
	}

	private MainActivity main;

	/** A temporary customer, as the first start registers one, in shop 1. */
	@Before
	public void startAsTemporaryCustomer() throws Exception {
		// The Entity of the temporary registration is read straight into a CustomerDTO.
		CustomerDTO temp = new Gson().fromJson(call("tempregisterservice").get("Entity"), CustomerDTO.class);
		Store store = new Store();
		store.setSysNo(1);
		storeCustomer(temp, store);
		MyApplication.start();
		MyApplication.ConfigMap = new HashMap<Object, Object>();
		main = Robolectric.setupActivity(MainActivity.class);
		// Selecting the people tab here is what makes getCurrentActivity() return PeopleActivity
		// in every test.
		main.findViewById(R.id.main_menu_people).performClick();
	}

	/**
	 * Takes the next intent that from started, asserts that it targets type, and returns a fully
	 * set-up activity of that type.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent it = next(from);
		assertNotNull(it);
		assertEquals(type.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(type, it).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Polls only the latest toast. Any toast shown after the expected one would make the wait
	 * fail.
	 */
	private static void waitForToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void passwordLoginFromThePeopleTabRefusesAWrongPasswordThenLogsIn() {
		PeopleActivity people = (PeopleActivity) main.getCurrentActivity();
		click(people, R.id.people_changelogin);
		LoginActivity login = follow(people, LoginActivity.class);

		type(login, R.id.txt_login_uid, "13800138000");
		type(login, R.id.txt_login_pwd, "654321");
		click(login, R.id.btn_login);
		waitForToast("密码错误");
		// The refused password leaves the login screen open.
		assertFalse(login.isFinishing());

		type(login, R.id.txt_login_pwd, "123456");
		click(login, R.id.btn_login);
		await(login::isFinishing);
		// 13800138000 with 123456 logs in as customer 1001 of type 1, as the assertions show.
		assertEquals(1001, MyApplication.LoginCustomer.getSysNo());
		assertEquals("1", MyApplication.LoginCustomer.getCustomerType());
	}

	@Test
	public void bindingAPhoneNeedsTheSmsCodeAndTheAgreementAndTakesAnInvitationCode() throws Exception {
		// The invitation code is that of customer 1001, fetched directly from the service.
		String invitation = call("getinvitationcodeservice", "CustomerSysNo", "1001").getAsJsonObject("Entity")
				.get("InvitationCode").getAsString();
		PeopleActivity people = (PeopleActivity) main.getCurrentActivity();
		assertEquals("绑定手机", ((TextView) people.findViewById(R.id.people_bind)).getText().toString());
		click(people, R.id.people_bind);
		LoginPhoneActivity phone = follow(people, LoginPhoneActivity.class);

		click(phone, R.id.txt_login_phone_agrrement);
		// The agreement link opens a web page whose Url extra ends in /web/agreementservice.
		assertTrue(next(phone).getStringExtra("Url").endsWith("/web/agreementservice"));

		String tel = newPhone();
		type(phone, R.id.txt_login_phone_phonenum, tel);
		click(phone, R.id.btn_login_phone_chkcode);
		waitForToast("验证码已发送");
		String code = StubServer.lastSmsCode(tel);
		type(phone, R.id.txt_login_phone_pwd, "abcdef");
		type(phone, R.id.txt_login_phone_repwd, "abcdef");
		// This picks a code that always differs from the real one: 111111 when the real code is
		// 000000, and 000000 otherwise.
		type(phone, R.id.txt_login_phone_chkcode, code.equals("000000") ? "111111" : "000000");
		type(phone, R.id.txt_login_phone_invitationcode, invitation);
		((CheckBox) phone.findViewById(R.id.chk_login_phone_agrrement)).setChecked(false);
		click(phone, R.id.btn_login_phone_finish);
		// The toast is read right after the click without waiting, so the check for the unticked
		// agreement is synchronous.
		assertEquals("请同意妙生活用户协议", ShadowToast.getTextOfLatestToast());

		((CheckBox) phone.findViewById(R.id.chk_login_phone_agrrement)).setChecked(true);
		click(phone, R.id.btn_login_phone_finish);
		// With the agreement ticked, the wrong code gets as far as the service, and its refusal
		// arrives asynchronously.
		waitForToast("验证码错误");

		type(phone, R.id.txt_login_phone_chkcode, code);
		click(phone, R.id.btn_login_phone_finish);
		await(phone::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
		assertEquals(tel, MyApplication.LoginCustomer.getCustomerID());
		assertEquals("1", MyApplication.LoginCustomer.getCustomerType());
		// Logging in with the new password from outside the app proves that the binding stored it.
		JsonObject login = call("apploginservice", "CustomerID", tel, "Pwd", "abcdef");
		assertEquals(0, login.getAsJsonObject("ResponseStatus").get("ErrorCode").getAsInt());
	}

	@Test
	public void aForgottenPasswordIsResetWithAnSmsCode() throws Exception {
		String tel = newPhone();
		call("getsmsverificationcodeservice", "Phone", tel, "SMSType", "1");
		// The number is registered through the service first, with oldpwd1, so the reset has an
		// account to work on.
		call("customerservice", "Phone", tel, "Pwd", "oldpwd1", "Type", "1", "VerificationCode", StubServer.lastSmsCode(tel));

		click(main.getCurrentActivity(), R.id.people_changelogin);
		LoginActivity login = follow(main.getCurrentActivity(), LoginActivity.class);
		click(login, R.id.btn_login_forget);
		LoginPhoneActivity phone = follow(login, LoginPhoneActivity.class);
		assertEquals("找回密码", ((TextView) phone.findViewById(R.id.txt_login_phone_title)).getText().toString());

		type(phone, R.id.txt_login_phone_phonenum, tel);
		click(phone, R.id.btn_login_phone_chkcode);
		waitForToast("验证码已发送");
		type(phone, R.id.txt_login_phone_pwd, "newpwd1");
		type(phone, R.id.txt_login_phone_repwd, "newpwd2");
		type(phone, R.id.txt_login_phone_chkcode, StubServer.lastSmsCode(tel));
		click(phone, R.id.btn_login_phone_finish);
		// Two different passwords are refused at once, before any call, and the screen stays open.
		assertEquals("两次密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		assertFalse(phone.isFinishing());
		type(phone, R.id.txt_login_phone_repwd, "newpwd1");
		click(phone, R.id.btn_login_phone_finish);
		await(phone::isFinishing);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());

		// Hands LoginPhoneActivity's OK result back to the login screen by hand, which then
		// finishes.
		shadowOf(login).receiveResult(new Intent(login, LoginPhoneActivity.class), Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
		assertEquals(tel, MyApplication.LoginCustomer.getCustomerID());
		// After the reset, the old password is refused and the new one is accepted.
		assertEquals("密码错误", call("apploginservice", "CustomerID", tel, "Pwd", "oldpwd1")
				.getAsJsonObject("ResponseStatus").get("Message").getAsString());
		assertEquals(0, call("apploginservice", "CustomerID", tel, "Pwd", "newpwd1")
				.getAsJsonObject("ResponseStatus").get("ErrorCode").getAsInt());
	}

	@Test
	public void theRegistrationStepsCheckTheCodeAndTheRepeatedPassword() {
		// the steps LoginActivity's ToReg1Activity opens (nothing in the app calls it)
		Intent start = new Intent(main, LoginReg1Activity.class).putExtra("regType", 1);
		LoginReg1Activity reg1 = Robolectric.buildActivity(LoginReg1Activity.class, start).setup().get();
		String tel = newPhone();
		type(reg1, R.id.txt_login_reg1_phonenum, tel);
		click(reg1, R.id.btn_login_reg1_chkcode);
		// peekNextStartedActivity leaves the intent in the queue, so next(reg1) below still
		// receives it.
		await(() -> shadowOf(reg1).peekNextStartedActivity() != null);
		// The set of threads before step 2 is built is compared with the set afterwards. Exactly
		// one new thread whose name starts with Timer-, which is java.util.Timer's default naming,
		// must appear.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<LoginReg2Activity> step2 = Robolectric.buildActivity(LoginReg2Activity.class, next(reg1)).setup();
		LoginReg2Activity reg2 = step2.get();
		Set<Thread> timers = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		timers.removeAll(before);
		timers.removeIf(t -> !t.getName().startsWith("Timer-"));
		assertEquals(1, timers.size());

		String code = StubServer.lastSmsCode(tel);
		type(reg2, R.id.txt_login_reg2_chkcode, code.equals("000000") ? "111111" : "000000");
		click(reg2, R.id.btn_login_reg2_next);
		waitForToast("验证码错误");
		type(reg2, R.id.txt_login_reg2_chkcode, code);
		click(reg2, R.id.btn_login_reg2_next);
		await(() -> shadowOf(reg2).peekNextStartedActivity() != null);
		LoginReg3Activity reg3 = follow(reg2, LoginReg3Activity.class);

		type(reg3, R.id.txt_login_reg3_pwd, "secret1");
		type(reg3, R.id.txt_login_reg3_repwd, "secret2");
		click(reg3, R.id.btn_login_reg3_finish);
		assertEquals("两次密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		type(reg3, R.id.txt_login_reg3_repwd, "secret1");
		click(reg3, R.id.btn_login_reg3_finish);
		await(reg3::isFinishing);
		assertEquals(tel, MyApplication.LoginCustomer.getCustomerID());

		// The results are passed back up by hand, from step 3 to step 2 and from step 2 to step 1.
		// Step 1 then sets RESULT_OK itself.
		shadowOf(reg2).receiveResult(new Intent(reg2, LoginReg3Activity.class), Activity.RESULT_OK, null);
		shadowOf(reg1).receiveResult(new Intent(reg1, LoginReg2Activity.class), Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(reg1).getResultCode());
		// step two's countdown timer ends with its screen
		assertTrue(reg2.isFinishing());
		step2.pause().stop().destroy();
		// Destroying step 2 must end the timer thread found above, and the test waits until it is
		// no longer alive.
		await(() -> timers.stream().noneMatch(Thread::isAlive));
	}

	@Test
	public void theOneStepRegistrationSendsTheSmsCodeItWasGiven() throws Exception {
		// the screen LoginActivity's ToRegActivity opens (nothing in the app calls it), given a code sent to the phone
		String tel = newPhone();
		// A code is requested for the number first. The screen only sends the code it is given in
		// the Checkcode extra.
		call("getsmsverificationcodeservice", "Phone", tel, "SMSType", "1");
		Intent start = new Intent(main, LoginRegActivity.class).putExtra("regType", 1)
				.putExtra("Checkcode", StubServer.lastSmsCode(tel));
		LoginRegActivity reg = Robolectric.buildActivity(LoginRegActivity.class, start).setup().get();
		type(reg, R.id.txt_login_reg_phonenum, tel);
		type(reg, R.id.txt_login_reg_pwd, "secret1");
		type(reg, R.id.txt_login_reg_repwd, "secret1");
		click(reg, R.id.btn_login_reg_finish);
		await(reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(tel, MyApplication.LoginCustomer.getCustomerID());
	}
}
