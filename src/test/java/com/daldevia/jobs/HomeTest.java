/*
 * Opens MainActivity for a new temporary customer who has no shop stored, so the home tab picks a
 * shop from the location and loads the home page from the test server. The tests check the shop
 * name, the category and recommendation grids, the rolling broadcasts and the screens they start,
 * and the cart badge. They also check that the tips dialog shows only on the first load, that
 * pull-to-refresh works, that a pull after a failed first load does nothing, and that leaving
 * before a location fix stops locating.
 */
package com.daldevia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daldevia.AppTest;
import com.daldevia.R;
import com.daldevia.app.base.WebViewActivity;
import com.daldevia.app.item.ItemDetailActivity;
import com.daldevia.app.list.ListItemActivity;
import com.daldevia.app.main.HomeActivity;
import com.daldevia.app.main.MainActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.CategoryInfo;
import com.daldevia.model.CustomerDTO;
import com.daldevia.model.ResponseInfo;
import com.daldevia.usercontrol.BadgeView;
import com.daldevia.usercontrol.MKTView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the home page, as the main screen's first tab shows it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

	/** Logs in a fresh temporary customer of the service, with no shop stored yet. */
	static void newCustomer() throws Exception {
		// The temporary customer is registered by a POST straight to the service and parsed with
		// Gson into the app's own response type. Storing it with a null shop leaves the home tab
		// to choose one.
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/service/tempregisterservice").openConnection();
		c.setRequestMethod("POST");
		ResponseInfo<CustomerDTO> r = new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8),
				new TypeToken<ResponseInfo<CustomerDTO>>() {
				}.getType());
		storeCustomer(r.getEntity(), null);
		MyApplication.start();
	}

	/** A fresh customer on the main screen, its home tab loaded for the shop nearest to the location. */
	static MainActivity openHome() throws Exception {
		newCustomer();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The test proceeds once MyApplication.CustomerStore is no longer null.
		waitFor(() -> MyApplication.CustomerStore != null);
		return main;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static boolean badgeShows(View view, String text) {
		// Searches the view tree depth first for a visible BadgeView showing exactly that text. A
		// badge that does not match makes its own branch false, and the search goes on with its
		// siblings.
		if (view instanceof BadgeView) {
			return view.getVisibility() == View.VISIBLE && text.equals(((BadgeView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (badgeShows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void theHomePageShowsTheShopsCategoriesRecommendationsAndBroadcasts() throws Exception {
		MainActivity main = openHome();
		HomeActivity home = (HomeActivity) main.getCurrentActivity();
		ListView categories = (ListView) home.findViewById(R.id.home_category_grid);
		// Category rows arrive only after the home page answer, so the wait is for the adapter to
		// have rows.
		waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);

		assertEquals("鲜果坊人民广场店", ((TextView) home.findViewById(R.id.home_shop_select)).getText().toString());
		View row = categories.getAdapter().getView(0, null, categories);
		assertEquals(1, categories.getAdapter().getCount());
		assertEquals("时令水果", text(row, R.id.home_item_grid_text11));
		assertEquals("4种", text(row, R.id.home_item_grid_text21));
		assertEquals("果切果盒", text(row, R.id.home_item_grid_text13));

		ListView recommended = (ListView) home.findViewById(R.id.home_tuijian_grid);
		assertEquals(3, recommended.getAdapter().getCount()); // five products, two a row
		View recommendRow = recommended.getAdapter().getView(0, null, recommended);
		assertEquals("红富士苹果", text(recommendRow, R.id.tuijian_grid_itemname1));
		assertEquals("￥12.90", text(recommendRow, R.id.tuijian_grid_itemprice1));
		assertEquals(3, ((ListView) home.findViewById(R.id.home_guoba_list)).getAdapter().getCount());

		// the broadcasts roll in the marketing view; one opens its product, another its page
		MKTView mkt = (MKTView) home.findViewById(R.id.home_mktview);
		// The first label must start product 5's detail screen, and the second must start a web
		// page on the server's problem path.
		assertEquals(View.VISIBLE, mkt.getVisibility());
		ViewGroup labels = (ViewGroup) mkt.findViewById(R.id.mktview_labellayout);
		assertEquals("新品上市", ((TextView) labels.getChildAt(0)).getText().toString());
		labels.getChildAt(0).performClick();
		Intent product = next(home);
		assertEquals(ItemDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(5, product.getIntExtra("ProductSysNo", 0));
		labels.getChildAt(1).performClick();
		Intent page = next(home);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(server.getBaseUrl() + "/web/problemservice", page.getStringExtra("Url"));

		// a recommended product's cart button fills the cart, and the tab bar's badge counts it
		recommendRow.findViewById(R.id.tuijian_grid_button1).performClick();
		// The cart count is global in MyApplication. The badge is searched from MainActivity's
		// decor view because the tab bar sits in the parent window, not in the home tab.
		waitFor(() -> MyApplication.ShoppingCartCount == 1);
		assertTrue(badgeShows(main.getWindow().getDecorView(), "1"));

		// a category opens its product list
		row.findViewById(R.id.home_item_grid_layout2).performClick();
		Intent list = next(home);
		assertEquals(ListItemActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(2, ((CategoryInfo) list.getSerializableExtra("CategoryInfo")).getSysNo());
	}

	@Test
	public void theShopsTipShowsOnLoadingButNotOnAPullToRefresh() throws Exception {
		// The tip is set before the page opens and cleared in finally so it does not carry over to
		// other tests on the same server.
		server.setConfig("hometips", "今日盘点，18点后下单次日送达");
		try {
			HomeActivity home = (HomeActivity) openHome().getCurrentActivity();
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
			AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("今日盘点，18点后下单次日送达", shadowOf(tips).getMessage().toString());
			tips.dismiss();
			// The dialogs shown so far are counted, so a refresh that showed the tip again would
			// raise the count.
			int shown = ShadowDialog.getShownDialogs().size();

			// a short drag far down the page reloads nothing, and the pull that follows it does
			View scroll = home.findViewById(R.id.home_scroll);
			View banner = home.findViewById(R.id.home_refresh_layout);
			// This drag covers only 2 pixels between its two moves, so the refresh banner must
			// stay gone.
			scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 300, 0));
			scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 302, 0));
			scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 302, 0));
			assertEquals(View.GONE, banner.getVisibility());
			// The pull starts at 10 and ends 10 pixels past home_refresh_move, so its length is
			// the threshold plus 10. The banner must show, then hide when the reload ends, with no
			// new dialog.
			float y = 10 + home.getResources().getDimension(R.dimen.home_refresh_move) + 10;
			scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 10, 0));
			scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
			scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
			assertEquals(View.VISIBLE, banner.getVisibility());
			waitFor(() -> banner.getVisibility() == View.GONE);
			assertEquals(shown, ShadowDialog.getShownDialogs().size());
		} finally {
			server.setConfig("hometips", "");
		}
	}

	@Test
	public void aPullAfterAFailedFirstLoadLeavesThePageAsItIs() throws Exception {
		newCustomer();
		// The first home page request fails. A full-length pull after that must leave the refresh
		// banner gone.
		server.failNext("homepageservice");
		HomeActivity home = (HomeActivity) Robolectric.setupActivity(MainActivity.class).getCurrentActivity();
		waitFor(() -> "连接服务出错，请检查网络信号".equals(ShadowToast.getTextOfLatestToast()));
		View scroll = home.findViewById(R.id.home_scroll);
		float y = 10 + home.getResources().getDimension(R.dimen.home_refresh_move) + 10;
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 10, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
		assertEquals(View.GONE, home.findViewById(R.id.home_refresh_layout).getVisibility());
	}

	@Test
	public void leavingBeforeALocationFixStopsLocatingAndItsTimeout() throws Exception {
		// The property is cleared in finally so later tests locate normally.
		System.setProperty("daldevia.latitude", String.valueOf(Double.MIN_VALUE)); // no fix is good enough
		try {
			newCustomer();
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
			HomeActivity home = (HomeActivity) main.get().getCurrentActivity();
			// One second of looper time must leave the home tab still locating.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue(ShopChoiceTest.locating(home));
			// The activity is destroyed before any fix arrives. Seven more seconds of looper time
			// then give a pending timeout the chance to fire, yet nothing may start from the home
			// tab and locating must be off.
			main.pause().stop().destroy();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
			assertNull(next(home));
			assertFalse(ShopChoiceTest.locating(home));
		} finally {
			System.clearProperty("daldevia.latitude");
		}
	}
}
