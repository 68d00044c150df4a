/*
 * Exercises the fruit bar screens against the test server. These are the list reached from
 * MainActivity's tab, which pages when scrolled to its end, and the article pages in
 * BarDetailActivity and BarActivity. It also covers sharing an article through the share dialog
 * into WXEntryActivity. Each share is checked in the server's share log, at the index equal to the
 * log's size before the click. WechatShare's static fields are cleared before each test because
 * they outlive the activities that set them.
 */
package com.daldevia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AbstractAjaxCallback;
import com.daldevia.AppTest;
import com.daldevia.R;
import com.daldevia.app.bar.BarDetailActivity;
import com.daldevia.app.bar.BarListActivity;
import com.daldevia.app.main.BarActivity;
import com.daldevia.app.main.MainActivity;
import com.daldevia.model.BarInfo;
import com.daldevia.wxapi.WXEntryActivity;
import com.daldevia.wxutil.WechatShare;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Job 19: the fruit bar tab, its paged list, an article's page and sharing it to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class BarTest extends AppTest {

	@Before
	public void logIn() {
		logInSeededCustomer();
		forgetShareListener();
	}

	/** The share listener of an earlier test's activities is not this test's. */
	static void forgetShareListener() {
		ReflectionHelpers.setStaticField(WechatShare.class, "mActivity", null);
		ReflectionHelpers.setStaticField(WechatShare.class, "mWXShareResponseReceiver", null);
	}

	static String page(String url) throws Exception {
		// Fetches the URL the WebView was pointed at directly over HTTP and decodes it as UTF-8,
		// so the served content can be checked without rendering it.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Scrolls the list to its last row and lets it stop there, as a fling to the bottom does. */
	private static void scrollToEnd(ListView list) {
		// setSelection does not move the visible rows until a layout pass, so a 480 by 800 layout
		// is forced. The two scroll-state reports then reach the list's scroll listener as touch
		// scroll followed by idle.
		list.setSelection(list.getCount() - 1);
		list.layout(0, 0, 480, 800);
		for (int state : new int[] { AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE }) {
			ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange",
					ClassParameter.from(int.class, state));
		}
	}

	/** Waits, with the main looper stopped, until the requests on their way are answered; the answers wait on it. */
	private static void awaitAnswers() throws InterruptedException {
		// Polls AbstractAjaxCallback's static fetch pool up to 500 times at 10 ms, about five
		// seconds, until nothing is running or queued. The looper is not run, so the answers stay
		// queued on the main thread until the next waitFor idles it.
		ThreadPoolExecutor fetch = ReflectionHelpers.getStaticField(AbstractAjaxCallback.class, "fetchExe");
		for (int i = 0; i < 500 && (fetch.getActiveCount() > 0 || !fetch.getQueue().isEmpty()); i++) {
			Thread.sleep(10);
		}
	}

	private static BarInfo row(ListView list, int position) {
		return (BarInfo) list.getAdapter().getItem(position);
	}

	/** Picks the share target in the share dialog and lets the WeChat stand-in answer. */
	static Activity shareTo(Activity sharing, int target) {
		// The latest dialog must be the share dialog, and picking a target must close it. The next
		// intent started must go to WXEntryActivity, which is then built with that intent so its
		// answer is handled.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(target).performClick();
		assertTrue(!dialog.isShowing());
		Intent wx = next(sharing);
		assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
		return Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get();
	}

	@Test
	public void theListPagesOnScrollAnArticleOpensAndItsShareIsLogged() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.main_menu_bar).performClick();
		BarListActivity bar = (BarListActivity) main.getCurrentActivity();
		ListView list = (ListView) bar.findViewById(R.id.barlist_list);
		// The first page holds 11 rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
		assertEquals("果盒保鲜有妙招", row(list, 0).getTitle());

		// a page that fails, while the list is scrolled to its end again, is the page the next scroll brings
		server.failNext("getfruitbarservice");
		// The first scroll asks for the next page, which fails, and awaitAnswers lets that request
		// finish off the main thread. The second scroll happens while the failure is still queued,
		// and the failure toast then shows with the count still at 11. The third scroll must fetch
		// that page again and add two rows, making 13.
		scrollToEnd(list);
		awaitAnswers();
		scrollToEnd(list);
		waitFor(() -> "连接服务出错，请检查网络信号".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, list.getAdapter().getCount());
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals("秋季吃苹果的五个好处", row(list, 11).getTitle());

		// Position 9 is the one reported as clicked, whatever view is passed. Its article must be
		// the one whose sysNo, 3, appears in the detail URL below.
		list.performItemClick(list.getChildAt(0), 9, 9);
		Intent open = next(bar);
		assertEquals(BarDetailActivity.class.getName(), open.getComponent().getClassName());
		BarDetailActivity detail = Robolectric.buildActivity(BarDetailActivity.class, open).setup().get();
		String url = shadowOf((WebView) detail.findViewById(R.id.bar_webview)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/web/fruitbardetailservice?sysNo=3&fromapp=1"));
		assertTrue(page(url).contains("车厘子的保存方法"));
		assertEquals("果吧详情", ((TextView) detail.findViewById(R.id.bar_title_text)).getText().toString());

		// The share log is counted before the click, so the entry at that index is the one this
		// share adds.
		int before = server.logs("share").size();
		detail.findViewById(R.id.bar_title_share).performClick();
		shareTo(detail, R.id.sharelayout1);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> server.logs("share").size() > before);
		Map<String, String> log = server.logs("share").get(before);
		assertEquals("1001", log.get("CustomerSysno"));
		assertEquals("2", log.get("SourceType"));
		// SourceSysNo must match the article number in the detail URL, and the target name is the
		// one for sharelayout1.
		assertEquals("3", log.get("SourceSysNo"));
		assertEquals("微信朋友", log.get("TargetName"));
	}

	@Test
	public void anArticleLinkOpensByItsNumberAndFetchesTheArticleForSharing() throws Exception {
		Intent link = new Intent(RuntimeEnvironment.getApplication(), BarDetailActivity.class).putExtra("SysNo", "7");
		BarDetailActivity detail = Robolectric.buildActivity(BarDetailActivity.class, link).setup().get();
		String url = shadowOf((WebView) detail.findViewById(R.id.bar_webview)).getLastLoadedUrl();
		assertTrue(page(url).contains("山竹的正确打开方式"));
		int before = server.logs("share").size();
		// The share click is repeated inside the wait because an article opened by number is
		// fetched first. Until the article arrives, a click may show no dialog.
		waitFor(() -> {
			detail.findViewById(R.id.bar_title_share).performClick();
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
		});
		shareTo(detail, R.id.sharelayout2);
		waitFor(() -> server.logs("share").size() > before);
		List<Map<String, String>> logs = server.logs("share");
		assertEquals("7", logs.get(before).get("SourceSysNo"));
		assertEquals("1", logs.get(before).get("TargetType"));

		// a download the page offers that no installed app can view leaves the page as it is
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf((WebView) detail.findViewById(R.id.bar_webview)).getDownloadListener()
				.onDownloadStart(server.getBaseUrl() + "/web/fruitbar.apk", "", "", "application/vnd.android.package-archive", 0);
		assertTrue(!detail.isFinishing());
	}

	@Test
	public void theBarPageScreenShowsTheListOrOneArticle() throws Exception {
		BarActivity list = Robolectric.setupActivity(BarActivity.class);
		String url = shadowOf((WebView) list.findViewById(R.id.bar_webview)).getLastLoadedUrl();
		assertTrue(page(url).contains("如何挑选一只好西瓜"));

		// BarActivity receives SysNo as an int, while BarDetailActivity above received it as a
		// string. With it, the screen shows one article under the detail title instead of the
		// list.
		Intent one = new Intent(RuntimeEnvironment.getApplication(), BarActivity.class).putExtra("SysNo", 2);
		BarActivity article = Robolectric.buildActivity(BarActivity.class, one).setup().get();
		assertEquals("果吧详情", ((TextView) article.findViewById(R.id.bar_title_text)).getText().toString());
		url = shadowOf((WebView) article.findViewById(R.id.bar_webview)).getLastLoadedUrl();
		assertTrue(page(url).contains("纹路清晰"));
		article.findViewById(R.id.bar_title_share).performClick();
		shareTo(article, R.id.sharelayout1);
	}
}
