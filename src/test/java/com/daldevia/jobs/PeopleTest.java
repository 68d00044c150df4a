/*
 * Exercises the people tab for a customer who is registered afresh before each test through the
 * SMS-code and customer services, placed in shop 1 and given an empty configuration map. Each test
 * seeds the server with direct service calls and opens the people tab inside MainActivity. It then
 * follows the Intents that each click records by building the named activity, and passes results
 * back with receiveResult where a screen returns one. Lists are driven through helpers that lay
 * rows out at 480 by 800, slide a row left, or report that scrolling has stopped at the end, so
 * paging listeners fire. @After clears the static notify-setting fields in MyApplication and
 * LoginManager, so one test's notice switch does not carry into the next.
 */
package com.daldevia.jobs;

import static com.daldevia.jobs.LoginTest.await;
import static com.daldevia.jobs.LoginTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldevia.AppTest;
import com.daldevia.R;
import com.daldevia.app.appeal.AppealDetailActivity;
import com.daldevia.app.appeal.MyAppealActivity;
import com.daldevia.app.appeal.OrderAppealActivity;
import com.daldevia.app.appeal.ReportAppealActivity;
import com.daldevia.app.base.WebViewActivity;
import com.daldevia.app.main.CollectActivity;
import com.daldevia.app.main.MainActivity;
import com.daldevia.app.main.PeopleActivity;
import com.daldevia.app.order.OrderListActivity;
import com.daldevia.app.people.AboutAppActivity;
import com.daldevia.app.people.AddressAddActivity;
import com.daldevia.app.people.CouponListActivity;
import com.daldevia.app.people.NotifySettingActivity;
import com.daldevia.app.people.SelectAddressActivity;
import com.daldevia.app.people.SettingActivity;
import com.daldevia.basic.CheckLogin;
import com.daldevia.basic.LoginManager;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.CustomerDTO;
import com.daldevia.model.IssuedConfiguration;
import com.daldevia.model.SOAppealInfo;
import com.daldevia.model.Store;
import com.daldevia.service.DownLoadService;
import com.daldevia.stubserver.StubServer;
import com.daldevia.usercontrol.BadgeView;
import com.daldevia.usercontrol.MyUpdateDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Jobs 13, 15, 16, 17, 18 and 21: the people tab and the screens it opens (appeals, addresses,
 * coupons, favourites, settings), each for a freshly registered customer in shop 1.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest extends AppTest {
	private CustomerDTO customer;
	/**
	 * Installed as MyApplication.ConfigMap. The update test puts version entries into it before
	 * opening any screen.
	 */
	private Map<Object, Object> config;
	/**
	 * Set by openPeopleTab(). people is the tab activity hosted inside main.
	 */
	private MainActivity main;
	private PeopleActivity people;

	@Before
	public void registerACustomer() throws Exception {
		// Asks for an SMS code, then registers with the code the stub server last sent to that
		// phone. The reply's "Entity" is parsed into the customer.
		String tel = LoginTest.newPhone();
		call("getsmsverificationcodeservice", "Phone", tel, "SMSType", "1");
		customer = new Gson().fromJson(call("customerservice", "Phone", tel, "Pwd", "123456", "Type", "1",
				"VerificationCode", StubServer.lastSmsCode(tel)).get("Entity"), CustomerDTO.class);
		Store store = new Store();
		store.setSysNo(1);
		storeCustomer(customer, store);
		// The map is installed after start(), so whatever start() leaves in ConfigMap is replaced
		// by this one, which the tests fill.
		MyApplication.start();
		config = new HashMap<Object, Object>();
		MyApplication.ConfigMap = config;
	}

	@After
	public void forgetNotifySettings() {
		ReflectionHelpers.setStaticField(MyApplication.class, "notifySettingInfo", null);
		// Both classes keep notify settings in static fields. Without this, the notice switch
		// turned off in the settings test would still be set in later tests.
		ReflectionHelpers.setStaticField(LoginManager.class, "notifySettingInfo", null);
	}

	private void openPeopleTab() {
		main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.main_menu_people).performClick();
		// The people tab is the activity hosted by MainActivity after the tab click, not one
		// started by an intent.
		people = (PeopleActivity) main.getCurrentActivity();
	}

	private String sysNo() {
		return String.valueOf(customer.getSysNo());
	}

	/** An order of one apple, picked up and paid by WeChat, moved on to the given status. */
	private String order(String status) throws Exception {
		// The service is given both "CustomerSysno" and "CustomerSysNo" spellings across these
		// calls; each call uses exactly the keys shown.
		call("addshoppingcartservice", "CustomerSysno", sysNo(), "StoreSysno", "1", "ProductSysNo", "1", "Num", "1");
		String line = call("getshoppingcartservice", "CustomerSysno", sysNo(), "StoreSysNo", "1").getAsJsonObject("Entity")
				.getAsJsonArray("Products").get(0).getAsJsonObject().get("id").getAsString();
		String so = call("createorderfromservice", "CustomerSysNo", sysNo(), "StoreSysNo", "1", "ShoppingCartItemIds", line,
				"ShipTypeSysNo", "2", "PayTypeSysNo", "4").getAsJsonObject("Entity").get("SOSysNo").getAsString();
		// The status is set directly on the server. Tests use "2" for an order still to pay and
		// "7" for one that was delivered.
		server.setOrderStatus(Integer.parseInt(so), status);
		return so;
	}

	/** An appeal for each of the products, all bought in one order that was delivered. */
	private void appeals(int... products) throws Exception {
		StringBuilder lines = new StringBuilder();
		// All products go into one cart, so a single order holds every product that gets an
		// appeal.
		for (int p : products)
			call("addshoppingcartservice", "CustomerSysno", sysNo(), "StoreSysno", "1", "ProductSysNo", String.valueOf(p), "Num", "1");
		for (JsonElement line : call("getshoppingcartservice", "CustomerSysno", sysNo(), "StoreSysNo", "1").getAsJsonObject("Entity")
				.getAsJsonArray("Products"))
			lines.append(line.getAsJsonObject().get("id").getAsString()).append(',');
		String so = call("createorderfromservice", "CustomerSysNo", sysNo(), "StoreSysNo", "1", "ShoppingCartItemIds", lines.toString(),
				"ShipTypeSysNo", "2", "PayTypeSysNo", "4").getAsJsonObject("Entity").get("SOSysNo").getAsString();
		// The order is marked delivered before the appeals are filed, one per product with the
		// same reason.
		server.setOrderStatus(Integer.parseInt(so), "7");
		for (int p : products)
			call("ReportSOAppealService", "CustomerSysNo", sysNo(), "SOSysNo", so, "ProductSysNo", String.valueOf(p), "AppealReason", "坏果");
	}

	private JsonArray list(String key) throws Exception {
		// Sends both spellings of the customer key so one helper serves the appeal, address and
		// favourites services.
		JsonElement e = call(key, "CustomerSysNo", sysNo(), "CustomerSysno", sysNo(), "StoreSysNo", "1").get("Entity");
		// A null Entity is read as an empty array, so size() and get() work when nothing is
		// stored.
		return e.isJsonNull() ? new JsonArray() : e.getAsJsonArray();
	}

	/**
	 * Checks that the recorded intent targets the expected class before building it. A wrong
	 * target therefore fails here, not deep inside setup.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent it = next(from);
		assertNotNull(it);
		assertEquals(type.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(type, it).setup().get();
	}

	/**
	 * Like follow() but without building the screen. Each call takes the next recorded intent, so
	 * calls in a row check clicks in order.
	 */
	private static void opens(Activity from, int id, Class<?> type) {
		from.findViewById(id).performClick();
		Intent it = next(from);
		assertNotNull(it);
		assertEquals(type.getName(), it.getComponent().getClassName());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void waitForToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The list's rows (no footer), laid out as on the screen. */
	private static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A finger sliding the row to the left, as the user opens its delete button. */
	private static void swipeLeft(ListView list, int position) {
		// The finger runs along the row's vertical centre.
		View row = row(list, position);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Starts at x 400 and moves left in 40 px steps, 380, 340 and so on down to 100, with
		// event times t+20 to t+300, then lifts at x 100 at t+400.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
		for (int x = 380; x >= 100; x -= 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - x, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, y, 0));
	}

	/** Scrolls the list to its last row and lets it stop there, as a fling to the bottom does. */
	private static void scrollToEnd(ListView list) {
		// The last position selected, then the layout in row() puts those rows on screen before
		// any scroll is reported.
		list.setSelection(list.getCount() - 1);
		row(list, 0);
		// The scroll state is reported by reflection as touch then idle. Listeners that load the
		// next page when scrolling stops at the bottom see this as a fling that has ended.
		for (int state : new int[] { AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE }) {
			ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange",
					ClassParameter.from(int.class, state));
		}
	}

	private static int count(ListView list) {
		// Zero while no adapter is set. Otherwise the footer, the loading row, is left out of the
		// count.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	// ---- job 15

	@Test
	public void thePeopleTabShowsTheAccountTheNoticesAndOpensItsScreens() throws Exception {
		// One order still to pay and one bound coupon give the tab a count of one to show on each.
		order("2");
		call("bindingcouponservice", "CustomerSysNo", sysNo(), "CouponCode", "XG2026");
		openPeopleTab();
		TextView coupons = (TextView) people.findViewById(R.id.people_coupon_textdesc);
		await(() -> coupons.getVisibility() == View.VISIBLE);
		assertEquals(" 1个红包 ", coupons.getText().toString());
		assertEquals(customer.getCustomerID(), text(people, R.id.people_name));
		BadgeView pay = null;
		// The badge is a sibling of the to-pay entry inside the same parent, so it is found by
		// scanning that parent's children.
		ViewGroup frame = (ViewGroup) people.findViewById(R.id.people_order_state_daifukuan).getParent();
		for (int i = 0; i < frame.getChildCount(); i++)
			if (frame.getChildAt(i) instanceof BadgeView) pay = (BadgeView) frame.getChildAt(i);
		assertEquals(View.VISIBLE, pay.getVisibility());
		assertEquals("1", pay.getText().toString());

		people.findViewById(R.id.people_order_state_daifukuan).performClick();
		Intent orders = next(people);
		assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
		// The to-pay entry opens the order list filtered by status "2", the same value order("2")
		// set on the server.
		assertEquals("2", orders.getStringExtra("OrderStatus"));
		opens(people, R.id.people_address_layout, SelectAddressActivity.class);
		opens(people, R.id.people_coupon_layout, CouponListActivity.class);
		opens(people, R.id.people_collect_layout, CollectActivity.class);
		opens(people, R.id.people_appeal_layout, MyAppealActivity.class);
		opens(people, R.id.people_share_layout, AboutAppActivity.class);
		opens(people, R.id.people_setting_layout, SettingActivity.class);
		opens(people, R.id.people_about_layout, WebViewActivity.class);
	}

	// ---- job 13

	@Test
	public void anOrdersProductIsAppealedWithAReasonAndAPhotoThenListedUnderMyAppeals() throws Exception {
		// A delivered order, status "7", gets the appeal button, button4, in its list row.
		String so = order("7");
		openPeopleTab();
		people.findViewById(R.id.people_order_layout).performClick();
		OrderListActivity orderList = follow(people, OrderListActivity.class);
		ListView orders = (ListView) orderList.findViewById(R.id.orderlist_list);
		await(() -> count(orders) > 0);
		row(orders, 0).findViewById(R.id.orderlist_detail_button4).performClick();
		Intent appealIntent = next(orderList);
		assertEquals(so, appealIntent.getStringExtra("SOSysNo"));
		OrderAppealActivity orderAppeal = Robolectric.buildActivity(OrderAppealActivity.class, appealIntent).setup().get();
		ListView products = (ListView) orderAppeal.findViewById(R.id.orderappeal_listdetail);
		await(() -> count(products) == 1);
		row(products, 0).findViewById(R.id.order_appeal_itemappeal).performClick();
		Intent reportIntent = next(orderAppeal);
		ReportAppealActivity report = Robolectric.buildActivity(ReportAppealActivity.class, reportIntent).setup().get();

		type(report, R.id.reportappeal_reason, "苹果有磕伤");
		report.findViewById(R.id.reportappeal_reportbtn).performClick();
		// A reason alone is refused until a photo is added.
		assertEquals("您尚未上传图片，请先上传图片", ShadowToast.getTextOfLatestToast());

		report.findViewById(R.id.reportappeal_imagebutton).performClick();
		Dialog choose = ShadowDialog.getLatestDialog();
		((ViewGroup) choose.findViewById(R.id.selectdialog_items)).getChildAt(0).performClick(); // 拍照
		Intent camera = next(report);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		// Writes a 64 by 48 JPEG to that path as the camera app would. Only then is RESULT_OK
		// passed back, after which the screen shows one image.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(report).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(1, ((ViewGroup) report.findViewById(R.id.reportappeal_layoutimage)).getChildCount());

		report.findViewById(R.id.reportappeal_reportbtn).performClick();
		await(report::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
		// The server's newest appeal holds the reason and an image URL under the upload path.
		JsonObject appeal = list("GetSOAppealListService").get(0).getAsJsonObject();
		assertEquals("苹果有磕伤", appeal.get("AppealReason").getAsString());
		assertTrue(appeal.get("imageUrl1").getAsString().contains("/upload/"));

		// When the report screen's result reaches the order appeal screen, the product's button
		// changes to a "view details" label and opens the appeal detail.
		shadowOf(orderAppeal).receiveResult(reportIntent, Activity.RESULT_OK, null);
		await(() -> text(row(products, 0), R.id.order_appeal_itemappeal).equals("查看详情"));
		row(products, 0).findViewById(R.id.order_appeal_itemappeal).performClick();
		AppealDetailActivity byNumber = follow(orderAppeal, AppealDetailActivity.class);
		await(() -> text(byNumber, R.id.appealdetail_reason).equals("苹果有磕伤"));

		people.findViewById(R.id.people_appeal_layout).performClick();
		MyAppealActivity mine = follow(people, MyAppealActivity.class);
		ListView appeals = (ListView) mine.findViewById(R.id.myappeal_listdetail);
		await(() -> count(appeals) == 1);
		assertEquals("红富士苹果", text(row(appeals, 0), R.id.appeallist_detail_itemname));
		appeals.performItemClick(row(appeals, 0), 0, 0);
		AppealDetailActivity detail = follow(mine, AppealDetailActivity.class);
		assertEquals("苹果有磕伤", text(detail, R.id.appealdetail_reason));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.appealdetail_image1).getVisibility());
	}

	@Test
	public void myAppealsPageOnScrollingOnePageAtATimeAndAFailedPageComesAgain() throws Exception {
		// Nine appeals, for products 1 to 9 in one delivered order. The first page holds four.
		appeals(1, 2, 3, 4, 5, 6, 7, 8, 9);
		openPeopleTab();
		people.findViewById(R.id.people_appeal_layout).performClick();
		MyAppealActivity mine = follow(people, MyAppealActivity.class);
		ListView appeals = (ListView) mine.findViewById(R.id.myappeal_listdetail);
		await(() -> count(appeals) == 4);

		// The first next-page request fails, and the failure toast is shown.
		server.failNext("GetSOAppealListService");
		scrollToEnd(appeals);
		waitForToast("连接服务出错，请检查网络信号");
		// Two stops in a row. The second comes while the page asked for by the first is still
		// loading.
		scrollToEnd(appeals);
		scrollToEnd(appeals); // stops again before the page came
		await(() -> count(appeals) >= 8);
		// After takeAnswers() the count must still be exactly 8, so the stop made during loading
		// added no extra page.
		takeAnswers();
		assertEquals(8, count(appeals));
		scrollToEnd(appeals);
		await(() -> count(appeals) == 9);
		// The ninth and last item is the apple, product 1.
		assertEquals("红富士苹果", ((SOAppealInfo) appeals.getAdapter().getItem(8)).getProductName());
	}

	// ---- job 16

	@Test
	public void aFirstAddressIsAddedWithTheAreaPicker() throws Exception {
		openPeopleTab();
		people.findViewById(R.id.people_address_layout).performClick();
		SelectAddressActivity addresses = follow(people, SelectAddressActivity.class);
		// With no address on record, the address list starts the add screen by itself. The test
		// waits for that intent.
		await(() -> shadowOf(addresses).peekNextStartedActivity() != null);
		Intent addIntent = next(addresses);
		AddressAddActivity add = Robolectric.buildActivity(AddressAddActivity.class, addIntent).setup().get();

		// the location button, tapped twice, fills the area and street once
		add.findViewById(R.id.addressadd_btnlocation).performClick();
		add.findViewById(R.id.addressadd_btnlocation).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("人民大道200号", text(add, R.id.addressadd_textaddress));
		type(add, R.id.addressadd_textname, "李女士");
		type(add, R.id.addressadd_texttel, "13912345678");
		type(add, R.id.addressadd_textaddress, "淮海中路8号");
		type(add, R.id.addresszip_textzip, "200021");
		add.findViewById(R.id.addressadd_textarea).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		pick(dialog, R.id.selectarea_listprovince, "上海市");
		pick(dialog, R.id.selectarea_listcity, "上海市");
		pick(dialog, R.id.selectarea_listarea, "黄浦区");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Ten seconds of main-looper time run after the area is confirmed. The street typed by
		// hand must still be there afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("上海市 上海市 黄浦区", text(add, R.id.addressadd_textarea));
		assertEquals("淮海中路8号", text(add, R.id.addressadd_textaddress));

		add.findViewById(R.id.addressadd_savebutton).performClick();
		await(add::isFinishing);
		JsonObject saved = list("getcustomeraddressservice").get(0).getAsJsonObject();
		// The server stores the area picked as Shanghai, Shanghai, Huangpu under area number 2623.
		assertEquals("2623", saved.get("AreaSysNo").getAsString());
		assertEquals("淮海中路8号", saved.get("Address").getAsString());
		assertEquals("200021", saved.get("Zip").getAsString());

		// Passing the add screen's result back makes the address list reload and show the new row.
		shadowOf(addresses).receiveResult(addIntent, Activity.RESULT_OK, null);
		ListView list = (ListView) addresses.findViewById(R.id.select_addresslist);
		await(() -> count(list) == 1);
		assertEquals("李女士", text(row(list, 0), R.id.addresslist_username));
	}

	/** Waits for the picker's list to load, then taps the row with the name. */
	private static void pick(Dialog dialog, int listId, String name) {
		ListView list = (ListView) dialog.findViewById(listId);
		// Each picker list loads asynchronously, so the rows are read only after the adapter has
		// items.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// row() lays the list out each time. An entry is found only if it falls among the rows
			// laid out at 480 by 800.
			String shown = text(row(list, i), R.id.spinnerarea_name);
			if (shown.equals(name)) {
				list.performItemClick(row(list, i), i, i);
				return;
			}
		}
		// No row with the name: the test fails here.
		throw new AssertionError("no " + name);
	}

	@Test
	public void anAddressIsEditedThenDeletedBySwipingItsRow() throws Exception {
		call("addcustomeraddressservice", "CustomerSysNo", sysNo(), "Contact", "王先生", "CellPhone", "13911112222",
				"Address", "南京东路1号", "AreaName", "上海市 上海市 黄浦区", "AreaSysNo", "2623", "Zip", "200001");
		openPeopleTab();
		people.findViewById(R.id.people_address_layout).performClick();
		SelectAddressActivity addresses = follow(people, SelectAddressActivity.class);
		ListView list = (ListView) addresses.findViewById(R.id.select_addresslist);
		await(() -> count(list) == 1);

		// Tapping the row opens the add screen filled with the address for editing.
		list.performItemClick(row(list, 0), 0, 0);
		Intent editIntent = next(addresses);
		AddressAddActivity edit = Robolectric.buildActivity(AddressAddActivity.class, editIntent).setup().get();
		assertEquals("南京东路1号", text(edit, R.id.addressadd_textaddress));
		type(edit, R.id.addressadd_textaddress, "南京东路2号");
		edit.findViewById(R.id.addressadd_savebutton).performClick();
		await(edit::isFinishing);
		assertEquals("南京东路2号", list("getcustomeraddressservice").get(0).getAsJsonObject().get("Address").getAsString());
		assertEquals("200001", list("getcustomeraddressservice").get(0).getAsJsonObject().get("Zip").getAsString());
		// Saving an edit keeps the zip and leaves one address, so no second address is created.
		assertEquals(1, list("getcustomeraddressservice").size());

		shadowOf(addresses).receiveResult(editIntent, Activity.RESULT_OK, null);
		await(() -> text(row(list, 0), R.id.addresslist_useraddress).endsWith("南京东路2号"));
		// The delete button is reached only after the row has been slid left.
		swipeLeft(list, 0);
		row(list, 0).findViewById(R.id.addresslist_buttondel).performClick();
		await(() -> count(list) == 0);
		assertEquals(0, list("getcustomeraddressservice").size());
	}

	// ---- job 17

	@Test
	public void aCouponIsBoundByItsCodeOnceOnly() throws Exception {
		openPeopleTab();
		people.findViewById(R.id.people_coupon_layout).performClick();
		CouponListActivity coupons = follow(people, CouponListActivity.class);
		// No coupons yet, so the empty view shows before any code is bound.
		await(() -> coupons.findViewById(R.id.couponlist_coupon_empty).getVisibility() == View.VISIBLE);

		type(coupons, R.id.couponlist_bind_text, "NOSUCH");
		coupons.findViewById(R.id.couponlist_bind_button).performClick();
		// An unknown code gets a toast saying the code does not exist.
		waitForToast("优惠券码不存在");

		type(coupons, R.id.couponlist_bind_text, "XG2026");
		coupons.findViewById(R.id.couponlist_bind_button).performClick();
		waitForToast("绑定成功");
		ListView red = (ListView) coupons.findViewById(R.id.couponlist_redpaper);
		assertEquals(1, count(red));
		assertEquals("新客红包", text(row(red, 0), R.id.list_coupon_title));
		assertEquals(View.GONE, coupons.findViewById(R.id.couponlist_coupon_empty).getVisibility());

		type(coupons, R.id.couponlist_bind_text, "XG2026");
		coupons.findViewById(R.id.couponlist_bind_button).performClick();
		// Binding the same code twice gets an already-bound toast, and the server still holds one
		// red paper.
		waitForToast("您已绑定过该优惠券");
		assertEquals(1, call("getcardcouponservice", "CustomerSysNo", sysNo()).getAsJsonObject("Entity")
				.getAsJsonArray("ListRedPaper").size());
	}

	// ---- job 18

	@Test
	public void aFavouriteGoesToTheCartAndIsRemovedBySwipingItsRow() throws Exception {
		call("addcollectservice", "CustomerSysno", sysNo(), "ProductSysNo", "1");
		// Favourites 1 and 5. The list shows the later one, the cherries, first.
		call("addcollectservice", "CustomerSysno", sysNo(), "ProductSysNo", "5");
		openPeopleTab();
		people.findViewById(R.id.people_collect_layout).performClick();
		CollectActivity collect = follow(people, CollectActivity.class);
		ListView list = (ListView) collect.findViewById(R.id.collect_list);
		await(() -> count(list) == 2);
		assertEquals("智利车厘子", text(row(list, 0), R.id.list_collect_itemname));

		row(list, 0).findViewById(R.id.list_collect_button).performClick();
		waitForToast("加入购物车成功");
		JsonObject cart = call("getshoppingcartservice", "CustomerSysno", sysNo(), "StoreSysNo", "1").getAsJsonObject("Entity");
		// The row's cart button adds product 5, the first favourite shown.
		assertEquals(5, cart.getAsJsonArray("Products").get(0).getAsJsonObject().get("ProductSysNo").getAsInt());

		swipeLeft(list, 0);
		row(list, 0).findViewById(R.id.list_collect_buttondel).performClick();
		await(() -> count(list) == 1);
		assertEquals("红富士苹果", text(row(list, 0), R.id.list_collect_itemname));
		JsonArray left = list("getcollectservice");
		assertEquals(1, left.size());
		// The favourite left after the swipe delete has SysNo 1 on the server.
		assertEquals(1, left.get(0).getAsJsonObject().get("SysNo").getAsInt());
	}

	@Test
	public void favouritesBeyondTheFirstPageLoadOnScrolling() throws Exception {
		// Twelve favourites: ten arrive on the first page and the other two after the list is
		// scrolled to its end.
		for (int p = 1; p <= 12; p++)
			call("addcollectservice", "CustomerSysno", sysNo(), "ProductSysNo", String.valueOf(p));
		openPeopleTab();
		people.findViewById(R.id.people_collect_layout).performClick();
		CollectActivity collect = follow(people, CollectActivity.class);
		ListView list = (ListView) collect.findViewById(R.id.collect_list);
		await(() -> count(list) == 10);
		scrollToEnd(list);
		await(() -> count(list) == 12);
		// The last of the twelve rows is the apple, product 1, added first.
		assertEquals("红富士苹果", text(row(list, 11), R.id.list_collect_itemname));
	}

	// ---- job 21

	@Test
	public void settingsTurnNoticesOffClearTheCacheAndLogOut() {
		openPeopleTab();
		people.findViewById(R.id.people_setting_layout).performClick();
		ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class, next(people)).setup();
		SettingActivity setting = screen.get();
		assertEquals("当前版本：V1.0", text(setting, R.id.setting_updateversion_text));

		setting.findViewById(R.id.setting_updatecheck_layout).performClick();
		// The update check shows a dialog even with no newer version configured.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		setting.findViewById(R.id.setting_notify_layout).performClick();
		NotifySettingActivity notify = follow(setting, NotifySettingActivity.class);
		// The open switch turns notices off and hides their detail settings.
		notify.findViewById(R.id.notifysetting_open_itemradio).performClick();
		assertEquals(View.GONE, notify.findViewById(R.id.notifysetting_detail_layout).getVisibility());
		notify.findViewById(R.id.notifysetting_btn_back).performClick();
		assertTrue(notify.isFinishing());
		// Pause and resume make the settings screen read the switch again, so it shows notices as
		// closed.
		screen.pause().resume();
		assertEquals("关闭", text(setting, R.id.setting_notify_textflag));

		setting.findViewById(R.id.people_feedback_layout).performClick();
		// The feedback page URL carries the customer's session id.
		assertTrue(next(setting).getStringExtra("Url").endsWith("/web/feedbackservice?sessionId=" + customer.getSessionID() + "&fromapp=1"));
		setting.findViewById(R.id.setting_about_layout).performClick();
		AboutAppActivity about = follow(setting, AboutAppActivity.class);
		assertEquals("版本号：For Android V1.0", text(about, R.id.aboutapp_version));

		setting.findViewById(R.id.setting_cache_layout).performClick();
		assertEquals("清除缓存完成", ShadowToast.getTextOfLatestToast());

		// Logging out starts MainActivity, finishes settings and clears the login and the session
		// id.
		setting.findViewById(R.id.setting_btn_exit).performClick();
		assertEquals(MainActivity.class.getName(), next(setting).getComponent().getClassName());
		assertTrue(setting.isFinishing());
		assertTrue(!CheckLogin.checkLogin());
		assertNull(LoginManager.getActiveCustome().getSessionID());
	}

	@Test
	public void aNewerVersionIsDownloadedByTheDownloadServiceAndOpenedForInstalling() {
		// Version code 2 in the config marks an update as available. The settings screen then
		// shows the update label and the red marker.
		config.put("androidversioncode", item("androidversioncode", "2"));
		config.put("androidversionname", item("androidversionname", "2.0"));
		config.put("androidnewversiondownloadurl", item("androidnewversiondownloadurl", server.getBaseUrl() + "/download/daldevia.apk"));
		openPeopleTab();
		people.findViewById(R.id.people_setting_layout).performClick();
		SettingActivity setting = follow(people, SettingActivity.class);
		assertEquals("版本更新", text(setting, R.id.setting_updatecheck_text));
		assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_updateversion_textred).getVisibility());

		setting.findViewById(R.id.setting_updatecheck_layout).performClick();
		MyUpdateDialog update = (MyUpdateDialog) ShadowDialog.getLatestDialog();
		update.findViewById(R.id.myupdatedialog_ok).performClick();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!start.getComponent().getClassName().equals(DownLoadService.class.getName())) // MainActivity's NoticeService first
			start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		File apk = new File(MyApplication.LocalFile, DownLoadService.APK_NAME);
		// The apk is deleted first, so the length check at the end proves it was written by this
		// download.
		apk.delete();
		// Runs the service's start command with flags 0 and start id 1, which begins the download
		// from the configured URL.
		Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1);
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// When the download completes, an install activity opens for the apk file, typed as an
		// Android package archive.
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertTrue(apk.length() > 0);
	}

	/**
	 * One configuration entry, keyed as the app reads it from ConfigMap.
	 */
	private static IssuedConfiguration item(String key, String value) {
		IssuedConfiguration c = new IssuedConfiguration();
		c.setKey(key);
		c.setValue(value);
		return c;
	}
}
