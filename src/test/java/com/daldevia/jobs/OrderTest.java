/*
 * Drives the app's order screens under Robolectric against the test server: the cart is settled
 * into the confirm screen, confirmed with a pay type, a coupon and a memo, paid through Alipay or
 * WeChat, and then worked through the order list's paging and row buttons. Helpers first build
 * server state with direct service calls, then open screens as a user would. Each Intent a click
 * records is handed to a freshly built activity, and results are fed back with receiveResult,
 * because Robolectric only records these and never starts or answers them itself. Each outcome is
 * checked by reading the order back from the order-detail service. The Alipay result status, the
 * WeChat pay error code and the WeChat listener fields are static and shared across tests, so
 * @Before clears the listeners and @After puts the pay outcomes back.
 */
package com.daldevia.jobs;

import static com.daldevia.jobs.CartTest.call;
import static com.daldevia.jobs.CartTest.freshCustomer;
import static com.daldevia.jobs.CartTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.daldevia.AppTest;
import com.daldevia.R;
import com.daldevia.app.base.WebViewActivity;
import com.daldevia.app.main.MainActivity;
import com.daldevia.app.order.OrderCompleteActivity;
import com.daldevia.app.order.OrderConfirmActivity;
import com.daldevia.app.order.OrderDetailActivity;
import com.daldevia.app.order.OrderListActivity;
import com.daldevia.app.order.PayTypeActivity;
import com.daldevia.app.people.CouponListActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.OrderCompeleteDTO;
import com.daldevia.model.OrderDetailInfo;
import com.daldevia.usercontrol.MyShareRedPaperDialog;
import com.daldevia.wxapi.WXEntryActivity;
import com.daldevia.wxutil.WechatPay;
import com.daldevia.wxutil.WechatShare;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Jobs 10 to 12: the order confirmed from the cart's settlement, paid, and followed in the order list. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends AppTest {

	private ActivityController<OrderListActivity> ordersScreen;

	@Before
	public void noWeChatListeners() {
		// screens of earlier tests that set the WeChat pay / share listeners are gone with their application
		for (Class<?> c : new Class<?>[] { WechatPay.class, WechatShare.class }) {
			// Clears the static mActivity of both WeChat helpers, so a callback in this test
			// cannot reach a screen left over from an earlier test.
			ReflectionHelpers.setStaticField(c, "mActivity", null);
		}
	}

	@After
	public void unpaid() {
		if (ordersScreen != null) {
			ordersScreen.destroy(); // the WeChat pay and share listeners it set go with it
		}
		// Puts the default pay outcomes back. A later test pays only if it sets its own Alipay
		// status or WeChat error code first.
		PayTask.setResultStatus("6001");
		WXAPIFactory.setPayErrCode(BaseResp.ErrCode.ERR_USER_CANCEL);
	}

	/**
	 * Reads a TextView's current text. The cast fails if the id names a view of any other type.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the server's copy of the order. The tests check memo, coupon, pay type, ship type and
	 * status against this copy instead of the screen.
	 */
	private static JsonObject order(int customer, String soSysNo) throws Exception {
		return call("orderfromdetailservice", "CustomerSysNo", customer, "SOSysNo", soSysNo).getAsJsonObject();
	}

	/** The cart tab settles the whole cart; the confirm screen it opens. */
	private static OrderConfirmActivity settle() {
		// Builds MainActivity and switches to its cart tab. The cart screen is the activity that
		// getCurrentActivity() hosts inside the main one.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.main_menu_cart).performClick();
		Activity cart = main.getCurrentActivity();
		ListView list = (ListView) cart.findViewById(R.id.cart_listview);
		// The cart rows arrive asynchronously, so the settle button is pressed only after the list
		// has at least one child.
		waitFor(() -> list.getChildCount() > 0);
		cart.findViewById(R.id.cart_imgbtn_order).performClick();
		// Builds the confirm screen from the intent that started() hands back and runs it through
		// its full create, start and resume setup.
		return Robolectric.buildActivity(OrderConfirmActivity.class, started()).setup().get();
	}

	/** A customer with an address, a 10 yuan coupon over 50 and 4 apples (51.60) in the cart. */
	private static int customerWithCart() throws Exception {
		// A new customer per call keeps each test's orders, coupons and cart apart.
		int customer = freshCustomer();
		call("addcustomeraddressservice", "CustomerSysNo", customer, "Contact", "李女士", "CellPhone", "13900000001",
				"Address", "南京东路2号", "AreaName", "上海市 黄浦区", "IsDefault", 1);
		server.giveCoupon(customer, "B002"); // 满50减10: a coupon the shop hands out, not one bound by a code
		// Product 1 four times; the confirm screen later shows this as ￥51.60.
		call("addshoppingcartservice", "CustomerSysNo", customer, "StoreSysNo", 1, "ProductSysNo", 1, "Num", 4);
		return customer;
	}

	/** Confirms the settled cart with Alipay, the coupon and a memo; the order-complete screen. */
	private static OrderCompleteActivity confirm(OrderConfirmActivity confirm) {
		// The pay rows are cash on delivery, WeChat and Alipay in that order, so item 2 selects
		// Alipay.
		ListView pay = (ListView) confirm.findViewById(R.id.order_listpay);
		assertEquals(3, pay.getAdapter().getCount()); // cash on delivery, WeChat, Alipay
		pay.performItemClick(pay.getChildAt(2), 2, 2);

		// The coupon row starts the coupon list. The test takes that intent, builds the list, taps
		// its first coupon and passes the list's result back to the confirm screen.
		confirm.findViewById(R.id.order_layoutcoupon).performClick();
		Intent pick = next(confirm);
		CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class, pick).setup().get();
		ListView list = (ListView) coupons.findViewById(R.id.couponlist_coupon);
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
		// 51.60 less the 10 yuan off the coupon gives the expected 41.60.
		assertEquals("￥41.60", text(confirm, R.id.order_reportamount));

		((EditText) confirm.findViewById(R.id.order_memo)).setText("放门卫室");
		// The submit button creates the order on the server. The wait lasts until the confirm
		// screen has started its next activity, which is the order-complete screen built below.
		confirm.findViewById(R.id.order_rportbutton).performClick();
		waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(OrderCompleteActivity.class, next(confirm)).setup().get();
	}

	@Test
	public void theSettledCartIsConfirmedWithAddressPayTypeCouponAndMemo() throws Exception {
		int customer = customerWithCart();
		OrderConfirmActivity confirm = settle();
		assertEquals("李女士", text(confirm, R.id.order_username));
		assertEquals("￥51.60", text(confirm, R.id.order_reportamount));

		OrderCompleteActivity complete = confirm(confirm);
		// The complete screen reads its order from the "OrderInfo" extra. The shown order id and
		// the SOSysNo used for the server lookup both come from it.
		OrderCompeleteDTO made = (OrderCompeleteDTO) complete.getIntent().getSerializableExtra("OrderInfo");
		assertEquals(made.getSoID(), text(complete, R.id.ordercomplete_textorderid));
		assertEquals("￥41.60", text(complete, R.id.ordercomplete_textamount)); // delivery is free over 30
		JsonObject order = order(customer, made.getSOSysNo());
		assertEquals("放门卫室", order.get("Memo").getAsString());
		// The coupon amount as the server stores it for the 10 yuan coupon applied on the confirm
		// screen.
		assertEquals(1000, order.get("CouponAmt").getAsInt());
		// The Alipay row chosen in confirm() is stored as pay type 5; placeOrder's WeChat orders
		// use 4.
		assertEquals("5", order.get("PayType").getAsString());
		assertEquals("上海市 黄浦区 南京东路2号", order.getAsJsonObject("ReceiveInfo").get("ReceiveAddress").getAsString());
		// Ordering empties the cart on the server.
		assertEquals(0, call("getshoppingcartservice", "CustomerSysNo", customer, "StoreSysNo", 1).getAsJsonObject()
				.get("ProductCount").getAsInt());
	}

	@Test
	public void pickupInTheShopNeedsAContactPhoneWhereDeliveryNeedsAnAddress() throws Exception {
		int customer = freshCustomer(); // no address, no phone
		call("addshoppingcartservice", "CustomerSysNo", customer, "StoreSysNo", 1, "ProductSysNo", 2, "Num", 1);
		OrderConfirmActivity confirm = settle();
		confirm.findViewById(R.id.order_rportbutton).performClick();
		// With no address on record and the first delivery row in place, submitting stops at the
		// toast that asks for a receiving address.
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

		ListView ships = (ListView) confirm.findViewById(R.id.order_listdelivery);
		// Switching to pickup reloads the pay types without cash on delivery. The test waits for
		// the list to drop to two rows before it submits again.
		ships.performItemClick(ships.getChildAt(1), 1, 1); // pickup in the shop
		ListView pay = (ListView) confirm.findViewById(R.id.order_listpay);
		waitFor(() -> pay.getAdapter().getCount() == 2); // no cash on delivery
		confirm.findViewById(R.id.order_rportbutton).performClick();
		// Pickup asks instead for a contact phone, and this customer has none.
		assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());

		((EditText) confirm.findViewById(R.id.order_receivephone)).setText("13900000002");
		confirm.findViewById(R.id.order_rportbutton).performClick();
		waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		String soSysNo = ((OrderCompeleteDTO) next(confirm).getSerializableExtra("OrderInfo")).getSOSysNo();
		JsonObject order = order(customer, soSysNo);
		// The pickup row is stored as ship type 2, the same value placeOrder sends.
		assertEquals("2", order.get("ShipType").getAsString());
		assertEquals("13900000002", order.getAsJsonObject("ReceiveInfo").get("ReceivePhone").getAsString());
	}

	@Test
	public void aPaidAlipayOrderIsPackedAndOffersTheRedPaperShare() throws Exception {
		int customer = customerWithCart();
		OrderCompleteActivity complete = confirm(settle());
		String soSysNo = ((OrderCompeleteDTO) complete.getIntent().getSerializableExtra("OrderInfo")).getSOSysNo();
		// Status "2" before payment; after the Alipay payment below it becomes "1".
		assertEquals("2", order(customer, soSysNo).get("OrderFromStatus").getAsString());

		// The next Alipay payment reports status "9000". The other tests set this same value
		// before they expect a paid order.
		PayTask.setResultStatus("9000");
		complete.findViewById(R.id.ordercomplete_paybutton).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyShareRedPaperDialog);
		MyShareRedPaperDialog dialog = (MyShareRedPaperDialog) ShadowDialog.getLatestDialog();
		assertEquals("恭喜您获得5个红包，分享给好友一起抢吧！",
				((TextView) dialog.findViewById(R.id.myshareredpaperdialog_note)).getText().toString());
		// The status change reaches the server asynchronously, so the order is polled. The checked
		// exception from order() is rethrown unchecked because the lambda cannot throw it.
		waitFor(() -> {
			try {
				return "1".equals(order(customer, soSysNo).get("OrderFromStatus").getAsString());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(complete.findViewById(R.id.ordercomplete_seebutton).isShown());

		// The dialog's ok button opens the share choices, and sharelayout1 picks a WeChat friend.
		// Building WXEntryActivity from the recorded intent delivers WeChat's reply to the app.
		dialog.findViewById(R.id.myshareredpaperdialog_ok).performClick(); // share it to a WeChat friend
		ShadowDialog.getLatestDialog().findViewById(R.id.sharelayout1).performClick();
		Robolectric.buildActivity(WXEntryActivity.class, next(complete)).setup();
		// The share counts once the server has logged it against this order with source type "6".
		// The test polls the "share" logs until such an entry appears.
		waitFor(() -> {
			for (Map<String, String> log : server.logs("share"))
				if (soSysNo.equals(log.get("SourceSysNo")) && "6".equals(log.get("SourceType"))) return true;
			return false;
		});
	}

	/** An order placed as the app places one: a pear picked up in shop 1, paid by payType; its SOSysNo. */
	private static String placeOrder(int customer, int payType) throws Exception {
		// One pear, product 2, in shop 1. get(0) below takes the first cart line, so the cart is
		// expected to hold only this pear.
		call("addshoppingcartservice", "CustomerSysNo", customer, "StoreSysNo", 1, "ProductSysNo", 2, "Num", 1);
		String line = call("getshoppingcartservice", "CustomerSysNo", customer, "StoreSysNo", 1).getAsJsonObject()
				.getAsJsonArray("Products").get(0).getAsJsonObject().get("id").getAsString();
		// Ship type 2 is pickup, so a contact phone stands in for an address. Pay type 5 is Alipay
		// and 4 is WeChat, as the tests below use them.
		return call("createorderfromservice", "CustomerSysNo", customer, "StoreSysNo", 1, "ShoppingCartItemIds", line,
				"ShipTypeSysNo", 2, "PayTypeSysNo", payType, "ReceivePhone", "13900000001").getAsJsonObject().get("SOSysNo").getAsString();
	}

	/** The people tab's order entry (all orders, to pay ...); the order list it opens, loaded. */
	private OrderListActivity orders(int entry) {
		// Touch mode is set before any screen is built, so the list and its rows behave as they do
		// for a real finger.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // the user's fingers
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.main_menu_people).performClick();
		// The entry id picks which list opens, such as all orders or those still to pay. The order
		// list itself is then built from the intent that started() returns.
		main.getCurrentActivity().findViewById(entry).performClick();
		ordersScreen = Robolectric.buildActivity(OrderListActivity.class, started()).setup();
		OrderListActivity orders = ordersScreen.get();
		// Waits for the first page to load, so every caller starts with rows on screen.
		waitFor(() -> rows(orders) > 0);
		return orders;
	}

	private static ListView list(OrderListActivity orders) {
		return (ListView) orders.findViewById(R.id.orderlist_list);
	}

	private static int rows(OrderListActivity orders) {
		// The footer is the list's loading row, so it is taken off the count to leave orders only.
		return list(orders).getCount() - list(orders).getFooterViewsCount();
	}

	/** Brings the list's row into view and clicks the view of it. */
	private static void click(OrderListActivity orders, int row, int view) {
		ListView list = list(orders);
		// setSelection scrolls the row into view. Idling the main looper lets the list lay out,
		// and only then does the row exist as a child view.
		list.setSelection(row);
		shadowOf(Looper.getMainLooper()).idle();
		// Children are numbered from the first visible row. With row 10 on screen and row 7 the
		// first visible, the row is child 3.
		list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(view).performClick();
	}

	private static void drag(ListView list, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// Eleven events 20 ms apart: DOWN at i 0, UP at i 10, MOVE in between. For a drag from 400
		// to 0, y steps by 40, so i 5 is at 200. x stays at 100 throughout.
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, 100, fromY + (toY - fromY) * i / 10, 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void ordersArePagedByScrollingAndOpenTheirDetailAndCommentPage() throws Exception {
		int customer = freshCustomer();
		String first = placeOrder(customer, 5);
		// Eleven orders in all. The first page holds ten, so the oldest is left for the second
		// page.
		for (int i = 0; i < 10; i++) placeOrder(customer, 5);
		// Only the oldest order is marked delivered. Its detail button therefore leads to the
		// comment page rather than to payment.
		server.setOrderStatus(Integer.parseInt(first), "7"); // delivered
		OrderListActivity orders = orders(R.id.people_order_layout);
		assertEquals(10, rows(orders));
		// Up to twenty upward drags, stopping once the last visible position is the list's last
		// item, the loading row. Only then does the next page get asked for.
		for (int i = 0; i < 20 && list(orders).getLastVisiblePosition() < list(orders).getCount() - 1; i++) {
			drag(list(orders), 400, 0);
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitFor(() -> rows(orders) == 11);

		// The list runs newest first, so row 10 is the first order placed. The comment page's URL
		// is fetched and must name the pear.
		click(orders, 10, R.id.orderlist_detail_button); // the oldest, delivered: to its comment page
		Intent feed = next(orders);
		assertEquals(WebViewActivity.class.getName(), feed.getComponent().getClassName());
		try (InputStream in = new URL(feed.getStringExtra("Url")).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("砀山酥梨"));
		}

		click(orders, 10, R.id.orderlist_item_detail);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, next(orders)).setup().get();
		String soid = order(customer, first).get("SOID").getAsString();
		waitFor(() -> soid.equals(text(detail, R.id.orderdetial_orderid)));
		// For a pickup order the detail screen shows the contact phone where a name would go.
		assertEquals("13900000001", text(detail, R.id.orderdetial_username)); // picked up: the contact phone
	}

	private static String status(OrderListActivity orders, int row) {
		ListView list = list(orders);
		list.setSelection(row);
		shadowOf(Looper.getMainLooper()).idle();
		// Same scrolling as click(), but returns the row's status text, so a waitFor can poll it
		// while the status updates.
		return ((TextView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.orderlist_detail_orderstatus)).getText().toString();
	}

	@Test
	public void ordersPaidOrTurnedCashOnDeliveryKeepTheListsFilterAndAFailedPageIsAskedAgain() throws Exception {
		int customer = freshCustomer();
		String oldest = placeOrder(customer, 5);
		String address = call("addcustomeraddressservice", "CustomerSysNo", customer, "Contact", "李女士", "CellPhone", "13900000001",
				"Address", "南京东路2号", "AreaName", "上海市 黄浦区").getAsJsonObject().get("SysNo").getAsString();
		call("addshoppingcartservice", "CustomerSysNo", customer, "StoreSysNo", 1, "ProductSysNo", 2, "Num", 1);
		String line = call("getshoppingcartservice", "CustomerSysNo", customer, "StoreSysNo", 1).getAsJsonObject()
				.getAsJsonArray("Products").get(0).getAsJsonObject().get("id").getAsString();
		call("createorderfromservice", "CustomerSysNo", customer, "StoreSysNo", 1, "ShoppingCartItemIds", line,
				"ShipTypeSysNo", 1, "PayTypeSysNo", 5, "ReceiveAddressSysNo", address); // delivered: row 9
		for (int i = 0; i < 8; i++) placeOrder(customer, 5);
		placeOrder(customer, 4); // the newest: row 0
		OrderListActivity orders = orders(R.id.people_order_layout); // all orders
		assertEquals(10, rows(orders));

		// Pays row 0 through WeChat. Its pay button starts WeChat, and building WXEntryActivity
		// delivers the reply that the payment succeeded.
		WXAPIFactory.setPayErrCode(BaseResp.ErrCode.ERR_OK);
		click(orders, 0, R.id.orderlist_detail_button);
		waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
		Robolectric.buildActivity(WXEntryActivity.class, next(orders)).setup();
		waitFor(() -> "待打包".equals(status(orders, 0)));
		PayTask.setResultStatus("9000");
		click(orders, 1, R.id.orderlist_detail_button);
		waitFor(() -> "待打包".equals(status(orders, 1)));
		// button3 changes the pay type. A delivered order is offered three types including cash on
		// delivery; that choice is the first row, and it is sent back as the result.
		click(orders, 9, R.id.orderlist_detail_button3);
		Intent choose = next(orders);
		PayTypeActivity payTypes = Robolectric.buildActivity(PayTypeActivity.class, choose).setup().get();
		ListView pay = (ListView) payTypes.findViewById(R.id.paytype_list);
		waitFor(() -> pay.getChildCount() == 3);
		pay.performItemClick(pay.getChildAt(0), 0, 0); // cash on delivery
		shadowOf(orders).receiveResult(choose, Activity.RESULT_OK, shadowOf(payTypes).getResultIntent());
		waitFor(() -> "待打包".equals(status(orders, 9)));

		// The next order-list request fails once. Each pass drags, runs two seconds of the main
		// looper, then waits until the loading row is hidden again, which happens when the page
		// either arrives or fails.
		server.failNext("getorderfromservice"); // the next page does not come; the user scrolls again
		// The loading row is a private field of the screen, so it is read by reflection.
		View loading = ReflectionHelpers.getField(orders, "loadMoreView");
		for (int i = 0; i < 20 && rows(orders) < 11; i++) {
			drag(list(orders), 400, 0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			waitFor(() -> loading.getVisibility() == View.GONE); // the page asked for has come or failed
		}
		assertTrue(ShadowToast.showedToast("连接服务出错，请检查网络信号"));
		// After the failed request the list asks again, and the missing eleventh row turns out to
		// be the oldest order.
		assertEquals(11, rows(orders));
		assertEquals(order(customer, oldest).get("SOID").getAsString(),
				((OrderDetailInfo) list(orders).getItemAtPosition(10)).getSOID());
	}

	@Test
	public void anUnpaidOrderIsCancelledBoughtAgainOrGivenAnotherPayType() throws Exception {
		int customer = freshCustomer();
		String older = placeOrder(customer, 5), newer = placeOrder(customer, 5);
		// This entry lists only orders still to pay, so both new orders show, the newer one first.
		OrderListActivity orders = orders(R.id.people_order_state_daifukuan);
		assertEquals(2, rows(orders));

		// button1 cancels, after the confirmation dialog's positive button is pressed. The newer
		// order then has status "-2".
		click(orders, 0, R.id.orderlist_detail_button1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("-2", order(customer, newer).get("OrderFromStatus").getAsString());

		// button3 on the older order opens the pay types. Pickup offers only WeChat and Alipay,
		// and picking the first row stores pay type 4.
		click(orders, 1, R.id.orderlist_detail_button3);
		Intent choose = next(orders);
		PayTypeActivity payTypes = Robolectric.buildActivity(PayTypeActivity.class, choose).setup().get();
		ListView list = (ListView) payTypes.findViewById(R.id.paytype_list);
		waitFor(() -> list.getChildCount() == 2); // pickup: WeChat or Alipay
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(orders).receiveResult(choose, Activity.RESULT_OK, shadowOf(payTypes).getResultIntent());
		waitFor(() -> "修改支付方式成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("4", order(customer, older).get("PayType").getAsString());

		// button2 puts the order's product back in the cart, and the app's cart counter then shows
		// one.
		click(orders, 1, R.id.orderlist_detail_button2);
		waitFor(() -> "重新加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, MyApplication.ShoppingCartCount);
	}

	@Test
	public void aPaidWeChatOrderIsShownPackedAndOffersTheRedPaperShare() throws Exception {
		int customer = freshCustomer();
		String soSysNo = placeOrder(customer, 4);
		OrderListActivity orders = orders(R.id.people_order_state_daifukuan);

		// The WeChat reply still carries the user-cancel code set in @After, so the app shows its
		// cancel toast and the order stays at status "2".
		click(orders, 0, R.id.orderlist_detail_button); // left unpaid in WeChat: the shop hears nothing
		waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
		Robolectric.buildActivity(WXEntryActivity.class, next(orders)).setup();
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
		assertEquals("2", order(customer, soSysNo).get("OrderFromStatus").getAsString());

		// With a success code the same button leads to status "1", the red paper dialog, and the
		// packed status in row 0.
		WXAPIFactory.setPayErrCode(BaseResp.ErrCode.ERR_OK);
		click(orders, 0, R.id.orderlist_detail_button);
		waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
		Robolectric.buildActivity(WXEntryActivity.class, next(orders)).setup();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", order(customer, soSysNo).get("OrderFromStatus").getAsString());
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyShareRedPaperDialog);
		waitFor(() -> "待打包".equals(((TextView) list(orders).getChildAt(0).findViewById(R.id.orderlist_detail_orderstatus)).getText().toString()));
	}
}
