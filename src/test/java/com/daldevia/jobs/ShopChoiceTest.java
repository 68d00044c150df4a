package com.daldevia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.daldevia.AppTest;
import com.daldevia.R;
import com.daldevia.app.main.HomeActivity;
import com.daldevia.app.main.MainActivity;
import com.daldevia.app.main.SelectShopActivity;
import com.daldevia.app.selectshop.SearchAddressActivity;
import com.daldevia.app.selectshop.SelectCityActivity;
import com.daldevia.app.selectshop.SelectShopNewActivity;
import com.daldevia.basic.LoginManager;
import com.daldevia.basic.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Job 3: choosing the shop, from the home page's shop button. */
@RunWith(RobolectricTestRunner.class)
public class ShopChoiceTest extends AppTest {
	private MainActivity main;
	private HomeActivity home;

	@Before
	public void newCustomer() throws Exception {
		HomeTest.newCustomer();
	}

	private void openHome() {
		// setupActivity takes the main screen to resumed, and the current tab it shows is cast to
		// the home screen.
		main = Robolectric.setupActivity(MainActivity.class);
		home = (HomeActivity) main.getCurrentActivity();
	}

	private static void click(ListView list, int position) {
		// The row view is built from the adapter, and the position is passed as the id too, so the
		// adapter's own ids are not used.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The title opens the city list; the second of its two cities is chosen and handed back. */
	private static void chooseSecondCity(SelectShopNewActivity picker) {
		picker.findViewById(R.id.selectshopnew_title_text).performClick();
		SelectCityActivity city = Robolectric.buildActivity(SelectCityActivity.class, next(picker)).setup().get();
		ListView cities = (ListView) city.findViewById(R.id.selectcity_listcity);
		// Both cities are awaited before index 1, the second, is clicked.
		waitFor(() -> cities.getAdapter().getCount() == 2);
		click(cities, 1);
		// The city choice is handed back under request code 0, while the address search in the
		// first test uses 1.
		result(picker, 0, city);
	}

	private static String text(Activity a, int id) {
		// An activity's views are searched from its window's decor view, so both overloads share
		// one lookup.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String name(ListView list, int position) {
		// Reads one row's shop name, building the row from the adapter as click does.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.selectshop_listitem_name)).getText().toString();
	}

	/** Hands a finished screen's result to the screen that asked, as the tab host's ActivityGroup does. */
	static void result(Activity asked, int requestCode, Activity finished) {
		// The screens are built apart, so the finished screen's setResult is only recorded;
		// onActivityResult is protected and is called by reflection.
		ReflectionHelpers.callInstanceMethod(asked, "onActivityResult", ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()));
	}

	/** Whether the screen's location client still runs. */
	static boolean locating(Object screen) {
		// Both fields are private, so they are read by reflection, and ReflectionHelpers throws if
		// a field is not found.
		Object manager = ReflectionHelpers.getField(screen, "locationManagerBybd");
		LocationClient client = ReflectionHelpers.getField(manager, "mLocationClient");
		return client.isStarted();
	}

	private SelectShopNewActivity openPicker() {
		home.findViewById(R.id.home_shop_select).performClick();
		Intent it = next(home);
		// The shop button must start the newer picker, not the older SelectShopActivity.
		assertEquals(SelectShopNewActivity.class.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(SelectShopNewActivity.class, it).setup().get();
	}

	@Test
	public void aSearchedAddressGivesItsNearbyShopsAndTheChosenOneIsKeptAndRemembered() {
		openHome();
		waitFor(() -> MyApplication.CustomerStore != null);
		assertEquals("鲜果坊人民广场店", text(home, R.id.home_shop_select));
		SelectShopNewActivity picker = openPicker();
		ListView gis = (ListView) picker.findViewById(R.id.selectshopnew_listgis);
		waitFor(() -> gis.getAdapter() != null);
		// At the default fix the nearby list holds three shops, with the home title's shop at
		// index 0.
		assertEquals(3, gis.getAdapter().getCount());
		assertEquals("鲜果坊人民广场店", name(gis, 0));

		picker.findViewById(R.id.selectshopnew_search_layout).performClick();
		Intent it = next(picker);
		SearchAddressActivity search = Robolectric.buildActivity(SearchAddressActivity.class, it).setup().get();
		((EditText) search.findViewById(R.id.searchaddress_search_text)).setText("徐家汇");
		ListView places = (ListView) search.findViewById(R.id.searchaddress_list);
		waitFor(() -> places.getAdapter().getCount() > 0);
		click(places, 0);
		// Clicking a place finishes the search screen, whose result is then delivered by hand
		// under request code 1.
		assertTrue(search.isFinishing());
		result(picker, 1, search);
		// The picker shows the chosen place and reloads its nearby list, so the new first row is
		// awaited.
		assertEquals("徐家汇商城", text(picker, R.id.selectshopnew_search_text));
		waitFor(() -> "鲜果坊徐家汇店".equals(name(gis, 0)));

		click(gis, 0);
		assertTrue(picker.isFinishing());
		// The home screen takes the picker's result, and the choice must then reach the home
		// title, CustomerStore (sysNo 2) and LoginManager.
		result(home, 0, picker);
		waitFor(() -> "鲜果坊徐家汇店".equals(text(home, R.id.home_shop_select)));
		waitFor(() -> MyApplication.CustomerStore.getSysNo() == 2);
		assertEquals(2, LoginManager.getActiveStore().getSysNo());

		// the service now lists the shop among the customer's history shops
		SelectShopNewActivity again = openPicker();
		ListView history = (ListView) again.findViewById(R.id.selectshopnew_listhistory);
		waitFor(() -> history.getAdapter() != null);
		assertEquals("鲜果坊徐家汇店", name(history, 0));

		// a city with none of the customer's shops hides the other city's history
		chooseSecondCity(again);
		Button all = (Button) again.findViewById(R.id.selectshopnew_showall);
		// The label carries the number of shops in the chosen city, two here.
		waitFor(() -> "查看全部门店(2)".equals(all.getText().toString()));
		assertEquals(View.GONE, history.getVisibility());
	}

	@Test
	public void farFromEveryShopThePickerOpensAndAnotherCityListsItsShops() {
		System.setProperty("daldevia.latitude", "23.1291");
		System.setProperty("daldevia.longitude", "113.2644");
		System.setProperty("daldevia.address", "广东省 广州市 越秀区 中山五路 1号");
		// Cleared in finally so a failed check does not leave later tests with this fix.
		try {
			openHome();
			// With no shop near, the home screen starts the picker by itself, so the test waits
			// for that intent instead of clicking.
			waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
			SelectShopNewActivity picker = Robolectric.buildActivity(SelectShopNewActivity.class, next(home)).setup().get();
			TextView empty = (TextView) picker.findViewById(R.id.selectshopnew_text2);
			waitFor(() -> empty.getVisibility() == View.VISIBLE);
			// The search text joins the address's street and number: 中山五路 and 1号 give 中山五路1号.
			assertEquals("中山五路1号", text(picker, R.id.selectshopnew_search_text));
			assertEquals("此区域目前无可服务的门店，敬请期待", empty.getText().toString());
			picker.findViewById(R.id.selectshopnew_title_back).performClick();
			assertEquals("请您选择一家门店", ShadowToast.getTextOfLatestToast());
			// Back with no shop chosen only shows a toast, and the picker stays open.
			assertFalse(picker.isFinishing());

			chooseSecondCity(picker);
			assertEquals("北京市", text(picker, R.id.selectshopnew_title_text));
			Button all = (Button) picker.findViewById(R.id.selectshopnew_showall);
			waitFor(() -> "查看全部门店(2)".equals(all.getText().toString()));
			all.performClick();
			ListView allList = (ListView) picker.findViewById(R.id.selectshopnew_listall);
			waitFor(() -> allList.getAdapter() != null);
			assertEquals("全部门店(2)", text(picker, R.id.selectshopnew_text4));
			assertEquals("鲜果坊王府井店", name(allList, 0));
			click(allList, 0);
			result(home, 0, picker);
			waitFor(() -> "鲜果坊王府井店".equals(text(home, R.id.home_shop_select)));
			// The null check is needed because no shop was ever chosen near this fix, so the store
			// may still be unset.
			waitFor(() -> MyApplication.CustomerStore != null && MyApplication.CustomerStore.getSysNo() == 4);
			assertEquals(4, LoginManager.getActiveStore().getSysNo());
		} finally {
			System.clearProperty("daldevia.latitude");
			System.clearProperty("daldevia.longitude");
			System.clearProperty("daldevia.address");
		}
	}

	/** The older picker, which nothing in the app opens any more (BaseActivity.ToSelectShopActivity has no caller). */
	@Test
	public void theOlderPickerListsTheNearestAndTheCitysShopsAndOpensTheMainScreenWithTheChoice() {
		// Built with no intent extras, as nothing in the app starts it.
		SelectShopActivity picker = Robolectric.setupActivity(SelectShopActivity.class);
		ListView gis = (ListView) picker.findViewById(R.id.selectshop_listgis);
		ListView all = (ListView) picker.findViewById(R.id.selectshop_listall);
		waitFor(() -> gis.getAdapter() != null && all.getAdapter() != null);
		// The older picker lists one nearby shop and all three of the city's shops.
		assertEquals(1, gis.getAdapter().getCount());
		assertEquals("鲜果坊人民广场店", text(gis.getAdapter().getView(0, null, gis), R.id.selectshop_itemname));
		assertEquals(3, all.getAdapter().getCount());
		picker.findViewById(R.id.selectshop_title_back).performClick();
		assertEquals("请您选择一家门店", ShadowToast.getTextOfLatestToast());

		// The older picker sets the active store itself (index 2 gives sysNo 3) and starts
		// MainActivity, handing back no result.
		click(all, 2);
		assertEquals(3, LoginManager.getActiveStore().getSysNo());
		assertEquals(MainActivity.class.getName(), next(picker).getComponent().getClassName());
		assertTrue(picker.isFinishing());
	}

	@Test
	public void withNoGoodFixTheOlderPickerStopsLocatingOnceAShopIsPicked() {
		// BDLocation also starts its latitude at Double.MIN_VALUE.
		System.setProperty("daldevia.latitude", String.valueOf(Double.MIN_VALUE)); // no fix is good enough
		try {
			ActivityController<SelectShopActivity> controller = Robolectric.buildActivity(SelectShopActivity.class).setup();
			SelectShopActivity picker = controller.get();
			ListView all = (ListView) picker.findViewById(R.id.selectshop_listall);
			waitFor(() -> all.getAdapter() != null);
			// With no good fix, the client is still running after the lists have loaded.
			assertTrue(locating(picker));
			click(all, 0);
			assertTrue(picker.isFinishing());
			// Finishing alone does not run onDestroy in Robolectric, so the controller drives the
			// teardown that should stop the client.
			controller.pause().stop().destroy();
			assertFalse(locating(picker));
		} finally {
			System.clearProperty("daldevia.latitude");
		}
	}
}
