/*
 * Drives a product's detail screen against the shop service, starting from a recommended product
 * on the home page. The first test walks one screen through its text, its picture pager, the cart
 * badge, a favourite switched on and off, a WeChat share whose answer is logged, and its web
 * pages. The second checks that products seen earlier are offered under the next product and
 * reopen in the same screen. Every detail screen is built through open, so the @After hook can
 * close each one, and the @Before hook clears the share listener that an earlier screen may have
 * left behind.
 */
package com.daldevia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.daldevia.AppTest;
import com.daldevia.R;
import com.daldevia.app.base.WebViewActivity;
import com.daldevia.app.item.ItemDetailActivity;
import com.daldevia.app.main.HomeActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.wxapi.WXEntryActivity;
import com.daldevia.wxutil.WechatShare;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 6: a product's detail page, opened from a recommended product on the home page. */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailTest extends AppTest {
	/**
	 * Controllers of the detail screens this test opened, in opening order. close walks this list
	 * so that no screen outlives its test.
	 */
	private final List<ActivityController<ItemDetailActivity>> opened = new ArrayList<>();

	/**
	 * Builds and sets up the screen, records its controller, and returns the activity of the entry
	 * just added. A screen built any other way would be left open after the test.
	 */
	private ItemDetailActivity open(Intent it) {
		opened.add(Robolectric.buildActivity(ItemDetailActivity.class, it).setup());
		return opened.get(opened.size() - 1).get();
	}

	/** An earlier test's screen is no longer the WeChat share listener's. */
	@Before
	public void forgetShareListener() {
		// Both static fields are cleared by reflection before each test. Without this, the share
		// answer in the first test could reach a screen that an earlier test has already
		// destroyed.
		ReflectionHelpers.setStaticField(WechatShare.class, "mActivity", null);
		ReflectionHelpers.setStaticField(WechatShare.class, "mWXShareResponseReceiver", null);
	}

	/** Closes the detail screens as leaving them does (each keeps the WeChat share listener while it lives). */
	@After
	public void close() {
		for (ActivityController<ItemDetailActivity> c : opened) {
			c.pause().stop().destroy();
		}
	}

	/**
	 * Finds the view by id under parent and returns its text as a String. The cast throws if the
	 * id belongs to a view that is not a TextView.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Fetches url and returns its whole body as UTF-8. The delimiter \A matches only at the start
	 * of the input, so a single next() yields everything. An empty body makes next() throw.
	 */
	private static String page(String url) throws Exception {
		try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void theDetailShowsTheProductAndItsCartFavouriteShareAndWebPagesWork() throws Exception {
		HomeActivity home = (HomeActivity) HomeTest.openHome().getCurrentActivity();
		ListView recommended = (ListView) home.findViewById(R.id.home_tuijian_grid);
		// The recommendations arrive asynchronously from the service, so the test waits until the
		// adapter exists and holds at least one row.
		waitFor(() -> recommended.getAdapter() != null && recommended.getAdapter().getCount() > 0);
		// getView(0, null, ...) inflates a new row for position 0 rather than taking one from the
		// screen. The click on its first cell still starts the product's detail intent.
		recommended.getAdapter().getView(0, null, recommended).findViewById(R.id.tuijian_layout1).performClick();
		Intent it = next(home);
		// The default of 0 makes the assertion fail when the extra is missing. Product 1 is the
		// one whose share log is checked further down.
		assertEquals(1, it.getIntExtra("ProductSysNo", 0));
		ItemDetailActivity detail = open(it);
		View root = detail.getWindow().getDecorView();
		// The product name appearing is the sign that the detail answer has been applied. The
		// assertions that follow read the other fields without waiting.
		waitFor(() -> "红富士苹果".equals(text(root, R.id.item_detail_viewpage_name)));

		assertEquals("￥12.90", text(root, R.id.itemdetail_price));
		assertEquals("/份", text(root, R.id.itemdetail_unit));
		assertEquals("红富士苹果，产地山东烟台，规格约1kg/份。", text(root, R.id.itemdetail_desc)); // plain text, no markup
		assertEquals("苹果很脆很甜，下次还买。", text(root, R.id.itemdetail_remarkcontent));
		assertEquals("(1)", text(root, R.id.itemdetail_remarkcount));
		// the pictures pager: three pictures, one dot each, the dot of the shown one marked
		ViewPager pictures = (ViewPager) detail.findViewById(R.id.item_detail_viewpage);
		// For example, with three pictures, a click on the third dot (index 2) moves the pager to
		// item 2. The dot for the shown picture is disabled and the others stay enabled.
		assertEquals(3, pictures.getAdapter().getCount());
		ViewGroup dots = (ViewGroup) detail.findViewById(R.id.item_detail_viewpagelayout);
		assertEquals(3, dots.getChildCount());
		dots.getChildAt(2).performClick();
		assertEquals(2, pictures.getCurrentItem());
		assertFalse(dots.getChildAt(2).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());

		// to the cart: the cart button's badge counts it
		detail.findViewById(R.id.itemdetail_buttom_addcart).performClick();
		// The count lives in a static field of MyApplication and changes only after the
		// add-to-cart call returns. The test therefore waits before checking the badge.
		waitFor(() -> MyApplication.ShoppingCartCount == 1);
		assertTrue(HomeTest.badgeShows(detail.findViewById(R.id.itemdetail_layoutcart), "1"));

		// favourite on, then off again (the service refuses to remove one it does not hold)
		detail.findViewById(R.id.itemdetail_bottom_collect).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The second click can only succeed if the first one was recorded by the service. Its
		// toast therefore also proves that the favourite was stored.
		detail.findViewById(R.id.itemdetail_bottom_collect).performClick();
		waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		// share to a WeChat friend: WeChat's answer is logged with the service
		int before = server.logs("share").size();
		detail.findViewById(R.id.itemdetail_bottom_share).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.sharelayout1).performClick();
		// Choosing the friend target closes the dialog before WeChat is started.
		assertFalse(dialog.isShowing());
		Intent wx = next(detail);
		assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
		// Building WXEntryActivity from the intent the detail screen started plays WeChat's answer
		// back into the app. That answer is what gets reported to the service.
		Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
		waitFor(() -> server.logs("share").size() > before);
		Map<String, String> log = server.logs("share").get(before);
		// SourceSysNo is the product number that was asserted on the intent when the screen was
		// opened.
		assertEquals("1", log.get("SourceSysNo"));
		assertEquals("2", log.get("TargetType"));

		// the reviews page, and the picture-detail tab below the product
		detail.findViewById(R.id.itemdetail_layoutremark).performClick();
		Intent reviews = next(detail);
		assertEquals(WebViewActivity.class.getName(), reviews.getComponent().getClassName());
		// The reviews page is fetched directly from its URL extra, not through a WebView.
		assertTrue(page(reviews.getStringExtra("Url")).contains("苹果很脆很甜"));
		detail.findViewById(R.id.itemdetail_down).performClick();
		WebView tab = (WebView) detail.findViewById(R.id.tab1);
		// The first tab loads its page asynchronously after the down button is clicked. The test
		// waits until a URL has been loaded into it.
		waitFor(() -> shadowOf(tab).getLastLoadedUrl() != null);
		assertTrue(page(shadowOf(tab).getLastLoadedUrl()).contains("红富士苹果 图文详情"));
		((TabHost) detail.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		WebView attributes = (WebView) detail.findViewById(R.id.tab2);
		assertTrue(page(shadowOf(attributes).getLastLoadedUrl()).contains("红富士苹果 规格参数"));
	}

	/**
	 * Opens two products from the same recommendation row. The second screen lists the first
	 * product as seen, and a click on it reloads the same screen with no new activity. It then
	 * opens three more products to check how the seen grid lays out.
	 */
	@Test
	public void aProductSeenBeforeIsOfferedUnderTheNextOneAndOpensInTheSameScreen() throws Exception {
		HomeActivity home = (HomeActivity) HomeTest.openHome().getCurrentActivity();
		ListView recommended = (ListView) home.findViewById(R.id.home_tuijian_grid);
		waitFor(() -> recommended.getAdapter() != null && recommended.getAdapter().getCount() > 0);
		// The row is kept so that its second cell can be clicked after the first product has been
		// opened.
		View row = recommended.getAdapter().getView(0, null, recommended);
		row.findViewById(R.id.tuijian_layout1).performClick();
		ItemDetailActivity apple = open(next(home));
		waitFor(() -> "红富士苹果".equals(text(apple.getWindow().getDecorView(), R.id.item_detail_viewpage_name)));

		row.findViewById(R.id.tuijian_layout2).performClick();
		ItemDetailActivity melon = open(next(home));
		View root = melon.getWindow().getDecorView();
		waitFor(() -> "麒麟西瓜".equals(text(root, R.id.item_detail_viewpage_name)));
		ListView seen = (ListView) melon.findViewById(R.id.itemdetail_see_grid);
		View seenRow = seen.getAdapter().getView(0, null, seen);
		assertEquals("红富士苹果", text(seenRow, R.id.itemdetail_gridmore_itemname1));
		// No next() follows this click. The same root view is polled, because the product is
		// swapped in place.
		seenRow.findViewById(R.id.itemdetail_gridmore1).performClick();
		waitFor(() -> "红富士苹果".equals(text(root, R.id.item_detail_viewpage_name)));
		assertEquals("￥12.90", text(root, R.id.itemdetail_price));

		// two more products seen, then a fifth: its four seen products fill a row and one cell of the
		// next, whose spare cells show nothing
		ListView third = seenOf(open(click(home, recommended, 1, R.id.tuijian_layout1)));
		waitFor(() -> third.getAdapter() != null);
		ListView fourth = seenOf(open(click(home, recommended, 1, R.id.tuijian_layout2)));
		waitFor(() -> fourth.getAdapter() != null);
		ListView fifth = seenOf(open(click(home, recommended, 2, R.id.tuijian_layout1)));
		// getChildCount counts rows that have actually been laid out. Waiting for exactly 2
		// therefore also waits for the layout pass.
		waitFor(() -> fifth.getAdapter() != null && fifth.getChildCount() == 2);
		assertEquals(View.VISIBLE, fifth.getChildAt(0).findViewById(R.id.itemdetail_gridmore3).getVisibility());
		View last = fifth.getChildAt(1);
		assertEquals(View.VISIBLE, last.findViewById(R.id.itemdetail_gridmore1).getVisibility());
		assertEquals(View.INVISIBLE, last.findViewById(R.id.itemdetail_gridmore2).getVisibility());
		assertEquals(View.INVISIBLE, last.findViewById(R.id.itemdetail_gridmore3).getVisibility());
	}

	/** Taps a cell of a row of the home page's recommendations: the detail intent it starts. */
	private static Intent click(HomeActivity home, ListView recommended, int row, int cell) {
		// Inflates a new row at the given index, clicks the given cell, and returns the intent
		// that home started.
		recommended.getAdapter().getView(row, null, recommended).findViewById(cell).performClick();
		return next(home);
	}

	private static ListView seenOf(ItemDetailActivity detail) {
		return (ListView) detail.findViewById(R.id.itemdetail_see_grid);
	}
}
