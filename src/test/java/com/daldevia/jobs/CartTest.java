/*
 * Runs the cart tab against the test server for a new temporary customer whose cart in shop 1
 * holds products 1 and 2. Setup creates the customer and adds both products through direct service
 * calls before MainActivity starts, so the tab's first load sees them. Each later change clicks a
 * control and then waits until the price total matches the value the server's answer should give.
 */
package com.daldevia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldevia.AppTest;
import com.daldevia.R;
import com.daldevia.app.main.CartActivity;
import com.daldevia.app.main.MainActivity;
import com.daldevia.app.order.OrderConfirmActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.CustomerDTO;
import com.daldevia.model.OrderConfirmInfo;
import com.daldevia.model.Store;
import com.daldevia.usercontrol.MyCartEditDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 9: the cart tab, from MainActivity, for a fresh customer of shop 1. */
@RunWith(RobolectricTestRunner.class)
public class CartTest extends AppTest {
	private int customer;
	private CartActivity cart;
	private ListView list;

	/** A service call made as another client (or the shop's data) would, answering its Entity. */
	static JsonElement call(String key, Object... kv) throws Exception {
		// Arguments alternate between name and value: an even index is a name and the next index
		// is its value, URL-encoded as UTF-8, so the count must be even. For example ("Num", 1,
		// "StoreSysNo", 1) gives ?Num=1&StoreSysNo=1.
		StringBuilder q = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			q.append(i == 0 ? "?" : "&").append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
		try (InputStream in = new URL(server.getBaseUrl() + "/service/" + key + q).openStream()) {
			JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			// A non-zero ErrorCode fails the test with the service key as the message, so callers
			// use the Entity without checking it.
			assertEquals(key, 0, o.getAsJsonObject("ResponseStatus").get("ErrorCode").getAsInt());
			return o.get("Entity");
		}
	}

	/** A fresh temporary customer of shop 1, stored as the app's active one; returns its SysNo. */
	static int freshCustomer() throws Exception {
		JsonObject c = call("tempregisterservice").getAsJsonObject();
		CustomerDTO customer = new CustomerDTO();
		customer.setSysNo(c.get("SysNo").getAsInt());
		// The stored customer has type "0" and the server's SessionID, and shop 1 is stored with
		// it so the cart tab loads that shop's cart.
		customer.setCustomerType("0");
		customer.setSessionID(c.get("SessionID").getAsString());
		Store store = new Store();
		store.setSysNo(1);
		storeCustomer(customer, store);
		MyApplication.start();
		return customer.getSysNo();
	}

	@Before
	public void openCart() throws Exception {
		customer = freshCustomer();
		call("addshoppingcartservice", "CustomerSysNo", customer, "StoreSysNo", 1, "ProductSysNo", 1, "Num", 1);
		call("addshoppingcartservice", "CustomerSysNo", customer, "StoreSysNo", 1, "ProductSysNo", 2, "Num", 1);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.main_menu_cart).performClick();
		cart = (CartActivity) main.getCurrentActivity();
		list = (ListView) cart.findViewById(R.id.cart_listview);
		// One row per product added above. With the apple at 12.90 and the pear at 9.90, the total
		// starts at 22.80.
		waitFor(() -> list.getChildCount() == 2);
	}

	private String total() {
		return ((TextView) cart.findViewById(R.id.cart_bottom_price)).getText().toString();
	}

	private View row(int i, int id) {
		return list.getChildAt(i).findViewById(id);
	}

	/** Clicks a view and waits for the cart the service answers to be shown. */
	private void clickAndWait(View view, String totalAfter) {
		view.performClick();
		// The total text is the only sign that the answer has been shown. Each expected total must
		// therefore differ from the one before, or the wait passes at once.
		waitFor(() -> totalAfter.equals(total()));
	}

	/** Waits for the next activity started from a tab's child activity (it goes through the application). */
	static Intent started() {
		// peekNextStartedActivity waits without consuming the intent, and getNextStartedActivity
		// then takes it. The application's shadow is checked, not the activity's.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		list.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void theCartIsCheckedChangedSlidDeletedAndSettled() {
		assertEquals("2", ((TextView) cart.findViewById(R.id.cart_itemcount_text)).getText().toString());
		assertEquals("￥22.80", total());

		clickAndWait(row(0, R.id.cartedit_btnadd), "￥35.70"); // apple 2 x 12.90 + pear 9.90
		clickAndWait(row(1, R.id.cart_chk_item), "￥25.80"); // pear unchecked

		row(0, R.id.cartedit_num).performClick();
		MyCartEditDialog dialog = (MyCartEditDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.carteditinput_num)).setText("3");
		// Three apples at 12.90 come to 38.70, with the pear still unchecked.
		clickAndWait(dialog.findViewById(R.id.mycarteditdialog_ok), "￥38.70");

		// slide the pear's row to the left: its delete button comes out
		View pear = list.getChildAt(1);
		// The touches are aimed at the vertical centre of the pear row. Moving from x 300 to 50 is
		// a 250-pixel slide to the left, after which the row's content must be scrolled so its
		// delete button shows.
		float y = pear.getTop() + pear.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, 300, y);
		touch(MotionEvent.ACTION_MOVE, 200, y);
		touch(MotionEvent.ACTION_MOVE, 50, y);
		touch(MotionEvent.ACTION_UP, 50, y);
		assertTrue(pear.getScrollX() > 0);
		row(1, R.id.cart_buttondel).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		// After the delete, MyApplication's global cart count must fall to the one product left.
		assertEquals(1, MyApplication.ShoppingCartCount);

		cart.findViewById(R.id.cart_imgbtn_order).performClick();
		Intent confirm = started();
		assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		// The confirm intent carries the order as a Serializable. 3870 is the 38.70 total in fen,
		// for the three apples only.
		OrderConfirmInfo info = (OrderConfirmInfo) confirm.getSerializableExtra("OrderInfo");
		assertEquals(1, info.getBuyProducts().size());
		assertEquals(3870, info.getProductTotalPrice());
	}

	@Test
	public void settlingOrDeletingWithNothingCheckedIsRefused() {
		// Unchecking everything through the select-all box brings the total to 0.00. After that,
		// settling and deleting must each only show a toast, and nothing may start.
		clickAndWait(cart.findViewById(R.id.cart_chk_chkall), "￥0.00");
		cart.findViewById(R.id.cart_imgbtn_order).performClick();
		assertEquals("请选择购物车商品", ShadowToast.getTextOfLatestToast());
		cart.findViewById(R.id.cart_btn_del).performClick();
		assertEquals("请选择需要删除的商品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
