/*
 * Checks that the people, setting and phone-login entries open WebViewActivity on the service's
 * pages. opens clicks an entry, builds WebViewActivity from the recorded intent, and checks the
 * title bar, the loaded URL and the page text, then presses back. The people screen is reached as
 * a tab of MainActivity. SettingActivity and LoginPhoneActivity are built directly, the latter
 * after MyApplication.ConfigMap is emptied.
 */
package com.daldevia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.daldevia.AppTest;
import com.daldevia.R;
import com.daldevia.app.base.WebViewActivity;
import com.daldevia.app.login.LoginPhoneActivity;
import com.daldevia.app.main.MainActivity;
import com.daldevia.app.people.SettingActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.util.ajax.AjaxUrl;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 23: the service's pages in WebViewActivity, from the entries that open them. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends AppTest {

	/** Opens the page an entry leads to and checks its title bar and the page the service gives. */
	private static void opens(Activity from, int entry, String title, String pageKey, String text) throws Exception {
		from.findViewById(entry).performClick();
		Intent it = next(from);
		assertEquals(WebViewActivity.class.getName(), it.getComponent().getClassName());
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, it).setup().get();
		assertEquals(title, ((TextView) web.findViewById(R.id.web_title_text)).getText().toString());
		String url = shadowOf((WebView) web.findViewById(R.id.mywebview)).getLastLoadedUrl();
		// Only the start of the URL is compared, so parameters the app appends after the page
		// address do not fail the check.
		assertTrue(url, url.startsWith(AjaxUrl.getWebUrl(pageKey)));
		assertTrue(url, BarTest.page(url).contains(text));
		// Back must finish the page, so the caller can open its next entry.
		web.findViewById(R.id.web_title_back).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void thePeopleAndSettingEntriesOpenTheServicePages() throws Exception {
		logInSeededCustomer();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.main_menu_people).performClick();
		Activity people = main.getCurrentActivity();
		opens(people, R.id.people_about_layout, "关于我们", "aboutusservice", "社区水果连锁店");
		// Both entries are clicked on the same people screen, including the one whose id has a
		// setting prefix.
		opens(people, R.id.setting_problem_layout, "常见问题", "problemservice", "满30元免运费");

		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		// The feedback page must carry the logged-in session id, "session" here, as a form field.
		opens(setting, R.id.people_feedback_layout, "意见反馈", "feedbackservice", "name=\"sessionId\" value=\"session\"");

		MyApplication.ConfigMap = new HashMap<String, Object>(); // loaded at the start; the phone screen restarts the app without it
		Intent bind = new Intent(RuntimeEnvironment.getApplication(), LoginPhoneActivity.class).putExtra("regType", 3);
		LoginPhoneActivity phone = Robolectric.buildActivity(LoginPhoneActivity.class, bind).setup().get();
		opens(phone, R.id.txt_login_phone_agrrement, "用户协议", "agreementservice", "注册即表示您同意本协议");
	}
}
