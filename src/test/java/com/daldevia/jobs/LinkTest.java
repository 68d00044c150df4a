package com.daldevia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.daldevia.AppTest;
import com.daldevia.R;
import com.daldevia.app.bar.BarDetailActivity;
import com.daldevia.app.base.WebViewActivity;
import com.daldevia.app.item.ItemDetailActivity;
import com.daldevia.app.main.MainActivity;
import com.daldevia.app.portal.PortalActivity;
import com.daldevia.basic.LoginManager;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.CustomerDTO;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 24: a link (SMS, web) that opens the app at its target, the operation log, the shop visit report. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest extends AppTest {

	@Before
	public void setUp() {
		// These fields are static and survive from one test to the next, so they are reset before
		// each test.
		MyApplication.IsActionOpen = false;
		MyApplication.actionOpenData = null;
		MyApplication.IsNotificationAction = false;
	}

	private static Intent link(String uri) {
		// The explicit class makes the intent go to PortalActivity without matching intent
		// filters. The link stays in the intent's data.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(RuntimeEnvironment.getApplication(), PortalActivity.class);
	}

	private static Intent nextOf(Class<?> type) {
		Intent it;
		// getNextStartedActivity removes each intent from the queue, so intents of other types are
		// discarded. Asking twice for the same type finds nothing the second time.
		while ((it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (it.getComponent() != null && it.getComponent().getClassName().equals(type.getName())) {
				return it;
			}
		}
		return null;
	}

	@Test
	public void aLinkStartsTheAppOpensItsArticleAndIsReported() throws Exception {
		LoginManager.initLoginManager(RuntimeEnvironment.getApplication());
		LoginManager.SetVersionCode(1);
		int before = server.logs("mkt").size();

		PortalActivity portal = Robolectric.buildActivity(PortalActivity.class,
				link("daldevia://open?SourceType=3&BatchNo=SMS1212&OpenType=3&SysNo=5")).setup().get();
		// The portal only hands on and finishes, and it does this asynchronously on this path.
		waitFor(portal::isFinishing);
		Robolectric.buildActivity(MainActivity.class, nextOf(MainActivity.class)).setup();
		Intent[] opened = new Intent[1];
		// nextOf removes what it finds, so the array keeps the intent once it has been found.
		// Without it, the next poll would drain the queue and return null.
		waitFor(() -> opened[0] != null || (opened[0] = nextOf(BarDetailActivity.class)) != null);
		BarDetailActivity bar = Robolectric.buildActivity(BarDetailActivity.class, opened[0]).setup().get();
		String url = shadowOf((WebView) bar.findViewById(R.id.bar_webview)).getLastLoadedUrl();
		assertTrue(BarTest.page(url).contains("猕猴桃怎样催熟"));

		waitFor(() -> server.logs("mkt").size() > before);
		// The new marketing entry sits at the index counted before the link was opened.
		Map<String, String> log = server.logs("mkt").get(before);
		assertEquals("3", log.get("Type"));
		assertEquals("4", log.get("OperationType"));
		assertEquals("SMS1212", log.get("BusinessNo"));
		// The link's full text, exactly as written, is kept in the log's Note field.
		assertEquals("daldevia://open?SourceType=3&BatchNo=SMS1212&OpenType=3&SysNo=5", log.get("Note"));

		// the shop the new customer now uses is on record as visited
		JsonObject history = NoticeTest.service("GetHistoryStoresService",
				"AreaID=2622&CustomerSysNo=" + MyApplication.LoginCustomer.getSysNo());
		// The first entry in the customer's history is shop 1.
		JsonElement visited = history.getAsJsonArray("HisStores").get(0);
		assertEquals(1, visited.getAsJsonObject().get("SysNo").getAsInt());
	}

	@Test
	public void aLinkWhileTheAppRunsOpensItsProductAtOnce() {
		CustomerDTO customer = new CustomerDTO();
		customer.setSysNo(1001);
		customer.setCustomerType("1");
		storeCustomer(customer, null);
		// A stored customer plus start() put the app in its running state. The portal then acts
		// during setup, and no waitFor is needed before the assertions.
		MyApplication.start();
		PortalActivity portal = Robolectric.buildActivity(PortalActivity.class,
				link("daldevia://open?sourcetype=1&batchno=7&opentype=2&sysno=3")).setup().get();
		assertTrue(portal.isFinishing());
		Intent product = nextOf(ItemDetailActivity.class);
		assertEquals(3, product.getIntExtra("ProductSysNo", 0));
		// Only the newest marketing entry is checked. The wait ends once it carries this link's
		// batch number 7.
		waitFor(() -> server.logs("mkt").size() > 0 && "7".equals(server.logs("mkt").get(server.logs("mkt").size() - 1).get("BusinessNo")));
	}

	@Test
	public void aLinkWhileTheAppRunsOpensItsWebPageAsWrittenAndOneWithoutAProductNumberOpensNothing() {
		CustomerDTO customer = new CustomerDTO();
		customer.setSysNo(1001);
		customer.setCustomerType("1");
		storeCustomer(customer, null);
		MyApplication.start();
		String page = server.getBaseUrl() + "/web/problemservice?From=SMS";
		PortalActivity portal = Robolectric.buildActivity(PortalActivity.class,
				link("daldevia://open?sourcetype=1&batchno=8&opentype=5&url=" + Uri.encode(page))).setup().get();
		assertTrue(portal.isFinishing());
		assertEquals(page, nextOf(WebViewActivity.class).getStringExtra("Url"));

		portal = Robolectric.buildActivity(PortalActivity.class, link("daldevia://open?sourcetype=1&batchno=9&opentype=2&sysno=")).setup().get();
		assertTrue(portal.isFinishing());
		// With an empty sysno, no product screen is started, and nextOf drains the queue and
		// returns null.
		assertEquals(null, nextOf(ItemDetailActivity.class));
	}
}
