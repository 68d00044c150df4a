/*
 * Checks the share tab of MainActivity for a logged-in seeded customer. shareTab clicks the tab
 * and waits until its WebView has loaded a URL. shareToTimeline opens the share panel, picks the
 * timeline target and waits for the test server to record a new share log. The log count taken
 * before the click is the index of the new entry, so earlier shares in the same test do not change
 * which entry is read.
 */
package com.daldevia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.daldevia.AppTest;
import com.daldevia.R;
import com.daldevia.app.main.MainActivity;
import com.daldevia.app.share.ShareToFriendActivity;
import com.daldevia.basic.LoginManager;
import com.daldevia.basic.MyApplication;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 20: the share tab, the customer's invitation page, the WeChat share and its log. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppTest {
	private MainActivity main;

	@Before
	public void logIn() {
		logInSeededCustomer();
		BarTest.forgetShareListener();
		main = Robolectric.setupActivity(MainActivity.class);
	}

	private ShareToFriendActivity shareTab() {
		main.findViewById(R.id.main_menu_collect).performClick();
		// The tab is a child activity of the main screen, so it is read as the main screen's
		// current activity rather than started from an intent.
		ShareToFriendActivity share = (ShareToFriendActivity) main.getCurrentActivity();
		WebView web = (WebView) share.findViewById(R.id.bar_webview);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		return share;
	}

	/** Shares the invitation to the moments timeline and gives the share log the server then holds. */
	private Map<String, String> shareToTimeline(ShareToFriendActivity share) {
		// Taking the size first makes get(before) the first log this share adds: with 2 logs
		// already held, the new one is at index 2.
		int before = server.logs("share").size();
		share.findViewById(R.id.bar_title_share).performClick();
		// sharelayout2 is the target the test expects to be logged with TargetType 1 and the
		// timeline's name.
		BarTest.shareTo(share, R.id.sharelayout2);
		waitFor(() -> server.logs("share").size() > before);
		return server.logs("share").get(before);
	}

	@Test
	public void theShareTabShowsTheInvitationCodeAndLogsTheShare() throws Exception {
		ShareToFriendActivity share = shareTab();
		WebView web = (WebView) share.findViewById(R.id.bar_webview);
		String code = MyApplication.LoginCustomer.getInvitationCode();
		// The code is read from both MyApplication and LoginManager to show both hold the same
		// customer.
		assertTrue(code.startsWith("MS"));
		assertEquals(code, LoginManager.getActiveCustome().getInvitationCode());
		String url = shadowOf(web).getLastLoadedUrl();
		// The URL is also the assertion message, so a failed check prints it.
		assertTrue(url, url.endsWith("/web/sharetofriendservice?InvitationCode=" + code + "&fromapp=1"));
		assertTrue(BarTest.page(url).contains(code));

		Map<String, String> log = shareToTimeline(share);
		// SourceType 5 is the value the second test also expects for a share from this tab.
		assertEquals("5", log.get("SourceType"));
		assertEquals("邀请好友", log.get("SourceTypeName"));
		assertEquals("1", log.get("TargetType"));
		assertEquals("微信朋友圈", log.get("TargetName"));
	}

	@Test
	public void aShareFromTheShareTabIsLoggedAsAnInvitationAfterTheBarTabWasOpened() {
		ShareToFriendActivity share = shareTab();
		main.findViewById(R.id.main_menu_bar).performClick();
		main.findViewById(R.id.main_menu_collect).performClick();
		// Switching to the bar tab and back must give the very same tab activity, not a new one.
		assertEquals(share, main.getCurrentActivity());
		assertEquals("5", shareToTimeline(share).get("SourceType"));
	}
}
