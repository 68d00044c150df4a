/*
 * Finds the shopper's store and shows that store's home page: categories, recommended products,
 * bar items, a broadcast banner and the cart count. onCreate binds the views and starts locating.
 * A location fix leads to getGisStore, whose callback picks the nearest store through askStore,
 * and getData then requests that store's home page. If there is no fix within six seconds, or any
 * step fails, selectLastCustomerStore reloads the saved MyApplication.CustomerStore or opens store
 * selection. The pull-down gesture in onTouch sets bRefresh and reuses the same load path; with it
 * set, a failure keeps the old data and the store, tips and intent steps are skipped.
 */
package com.daldevia.app.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.bar.BarDetailActivity;
import com.daldevia.app.bar.BarListActivity;
import com.daldevia.app.bar.BarListAdapter;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.app.list.ListGridAdapter;
import com.daldevia.app.list.ListItemActivity;
import com.daldevia.app.list.RecommendActivity;
import com.daldevia.app.selectshop.SelectShopNewActivity;
import com.daldevia.basic.ActionOpenManager;
import com.daldevia.basic.CustomerAccessStore;
import com.daldevia.basic.LoginManager;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.BarInfo;
import com.daldevia.model.CategoryInfo;
import com.daldevia.model.HomePageInfo;
import com.daldevia.model.MKTBroadcastModel;
import com.daldevia.model.ProductInfo;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.Store;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.push.PushIntent;
import com.daldevia.usercontrol.MKTView;
import com.daldevia.util.UserLocationManager;
import com.daldevia.util.UserLocationManagerBybd;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Registers itself as the item-click, click and touch listener for its own views, and each handler
 * switches on the id of the view that fired.
 */
public class HomeActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, View.OnTouchListener {

	private static final String LOG_TAG = HomeActivity.class.getName();

	/**
	 * The ids are held in static final constants so they are compile-time values that onItemClick
	 * and onClick can use as switch case labels.
	 */
	private static final int gridcategoryid = R.id.home_category_grid;
	private static final int gridItemid = R.id.home_tuijian_grid;
	private static final int listbarid = R.id.home_guoba_list;
	private static final int btntuijianid = R.id.home_tuijian_button;
	private static final int btnguobaid = R.id.home_guoba_button;
	private static final int btnshopid = R.id.home_shop_select;
	private static final int btnScannerid = R.id.home_scanner_button;
	private static final int tuijianlayoutid = R.id.home_tuijian_layout;
	private static final int guobalayoutid = R.id.home_guoba_layout;
	private static final int btnSearchid = R.id.home_search_button;
	private static final int btnselectrightid = R.id.home_shop_selectright;

	private TextView txtRefresh;
	private LinearLayout refreshLayout, tuijianLayout, guobaLayout;
	/**
	 * Set true by a pull-down refresh and cleared only when a store comes back from the selection
	 * screen; the callback, showHomeData and showTips all read it.
	 */
	private boolean bRefresh;
	private ScrollView scrollView;
	/**
	 * The pull distance in pixels, taken from a dimension resource, that a drag must exceed to
	 * show the hint and to trigger a reload.
	 */
	private float RefreshMoveY;
	private float touchDownY;
	private float touchUpY;

	private MKTView mktView;

	private Gson gson;
	private List<CategoryInfo> categorys;
	private List<ProductInfo> recommendProducts;
	private List<BarInfo> barinfos;
	private List<MKTBroadcastModel> listMkt;
	private HomeListCategoryAdapter categoryAdapter;
	private ListView listbar;
	private BarListAdapter barAdapter;

	private ListGridAdapter itemAdapter;
	private ListView gridcategory;
	private ListView gridItem;
	private Button btntuijian;
	private Button btnguoba;
	private Button btnshop;
	private ImageButton btnselectright;
	private ImageButton btnScanner;
	private ImageButton btnSearch;

	/**
	 * Set by a location listener once a fix is accepted; the six-second check in mhandler treats
	 * null as a failed attempt to locate.
	 */
	private Location mLocation;

	private UserLocationManager locationManager;

	private int locatinCount = 1;// 尝试定位次数

	// gps次数=1，高精度=2，wifi=3
	private static final int LocationWay = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views and buttons must be bound before getLocationStore, because its callbacks end in
		// getData, which writes to btnshop and the lists.
		try {
			setContentView(R.layout.activity_home);
			gson = new Gson();
			initView();
			initButton();
			getLocationStore();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// getHomeData reads the customer number from MyApplication.LoginCustomer, so both shared
		// values are reloaded here when either one is null.
		if (MyApplication.ConfigMap == null || MyApplication.LoginCustomer == null) {
			MyApplication.getLoginCustomer();
			MyApplication.getConfigMap();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// mktView is closed here so it stops its own work when the activity goes away, and
			// so do the six-second locating timeout and the locating itself.
			if (mktView != null) {
				mktView.close();
			}
			mhandler.removeCallbacksAndMessages(null);
			stopLocationManager();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs only after a successful non-refresh load, so push messages and outside links are
	 * handled once store data is on screen.
	 */
	private void handleIntent() {
		//处理push 信息和第三方跳转
		PushIntent pushIntent = new PushIntent();
		pushIntent.handleIntent(this);

		ActionOpenManager actionIntent = new ActionOpenManager();
		actionIntent.handleIntent(this);
	}

	private void initView() {
		// getDimension returns the value already converted to pixels, matching the raw touch
		// coordinates compared against it in onTouch.
		RefreshMoveY = getResources().getDimension(R.dimen.home_refresh_move);
		tuijianLayout = (LinearLayout) findViewById(tuijianlayoutid);
		guobaLayout = (LinearLayout) findViewById(guobalayoutid);
		refreshLayout = (LinearLayout) findViewById(R.id.home_refresh_layout);

		gridcategory = (ListView) findViewById(gridcategoryid);
		gridcategory.setOnItemClickListener(this);

		gridItem = (ListView) findViewById(gridItemid);
		gridItem.setOnItemClickListener(this);

		listbar = (ListView) findViewById(listbarid);
		listbar.setOnItemClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.home_scroll);
		scrollView.setOnTouchListener(this);

		txtRefresh = (TextView) findViewById(R.id.home_refresh_text);

		mktView = (MKTView) findViewById(R.id.home_mktview);

	}

	private void initButton() {
		btntuijian = (Button) findViewById(btntuijianid);
		btntuijian.setOnClickListener(this);
		btnguoba = (Button) findViewById(btnguobaid);
		btnguoba.setOnClickListener(this);
		btnshop = (Button) findViewById(btnshopid);
		btnshop.setOnClickListener(this);

		btnselectright = (ImageButton) findViewById(btnselectrightid);
		btnselectright.setOnClickListener(this);

		btnScanner = (ImageButton) findViewById(btnScannerid);
		btnScanner.setOnClickListener(this);

		btnSearch = (ImageButton) findViewById(btnSearchid);
		btnSearch.setOnClickListener(this);
	}

	private void showRefreshLayout(boolean bShow) {
		if (bShow) {
			refreshLayout.setVisibility(View.VISIBLE);
		} else {
			refreshLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * This is the single path for loading a chosen store, whether it comes from the selection
	 * screen, from location or from the fallback. It shows the store's name, requests its home
	 * page and reports it as the last store visited.
	 */
	private void getData(Store store) {
		btnshop.setText(store.getStoreName());
		getHomeData(store.getSysNo());

		// 记录最后访问的门店
		CustomerAccessStore accessStore = new CustomerAccessStore(this);
		accessStore.reportAccessStore(store.getSysNo());
	}

	/**
	 * Sends StoreSysno and the customer number to homepageservice. The callback is named by a
	 * string that matches the public getHomeDataCallback below, so renaming one means renaming the
	 * other.
	 */
	private void getHomeData(int StoreSysno) {
		try {
			// The refresh bar appears only for pull-down reloads and is hidden again on every exit
			// of the callback.
			if (bRefresh) {
				showRefreshLayout(true);
			}

			String Url = AjaxUrl.getUrl("homepageservice");

			Ajax ajax = new Ajax(this);
			ajax.callback = "getHomeDataCallback";

			List<AjaxModel> params = new ArrayList<AjaxModel>();
			params.add(new AjaxModel("StoreSysno", String.valueOf(StoreSysno)));
			params.add(new AjaxModel("CustomerSysno", String
					.valueOf(MyApplication.LoginCustomer.getSysNo())));

			ajax.ExecutJson(Url, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Success needs HTTP 200, a parseable body, a passing status check and a non-null entity, and
	 * only then does the method return early. A passing status with a null entity, like every
	 * error path, falls through to the tail.
	 */
	public void getHomeDataCallback(String url, JSONObject json,
			AjaxStatus status) {
		if (status.getCode() == 200 && json != null) {
			try {
				ResponseInfo<HomePageInfo> response = new ResponseInfo<HomePageInfo>();
				// The anonymous TypeToken subclass keeps the generic HomePageInfo type for Gson,
				// and the empty ResponseInfo created above is simply replaced.
				response = gson.fromJson(json.toString(),
						new TypeToken<ResponseInfo<HomePageInfo>>() {
						}.getType());

				ResponseStatusInfo responseStatus = response
						.getResponseStatus();
				HomePageInfo homePageData = response.getEntity();
				if (ResponseUtil.checkResponse(responseStatus)) {
					if (homePageData != null) {

						showHomeData(homePageData);

						showRefreshLayout(false);

						if (!bRefresh) {
							handleIntent();
						}

						return;
					}
				} else {
					showResponseError(LOG_TAG, responseStatus);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			ajaxError(LOG_TAG, status);
		}

		// After a failed first load the screen is emptied so no previous store's data stays on it;
		// a failed refresh keeps the lists already shown.
		if (!bRefresh) {
			ClearHomeData();
		}
		showRefreshLayout(false);
	}

	/**
	 * Uses empty lists rather than null and sets the cart count to zero, so the show methods build
	 * empty adapters while the sections are hidden.
	 */
	private void ClearHomeData() {
		categorys = new ArrayList<CategoryInfo>();
		recommendProducts = new ArrayList<ProductInfo>();
		barinfos = new ArrayList<BarInfo>();
		MyApplication.ShoppingCartCount = 0;
		tuijianLayout.setVisibility(View.GONE);
		guobaLayout.setVisibility(View.GONE);
		mktView.setVisibility(View.GONE);
		showGridCategory();
		showGridItem();
		showListBar();
		showCartCount();
	}

	/**
	 * Saves the store both in the shared static and through LoginManager; pull-down refreshes and
	 * selectLastCustomerStore read MyApplication.CustomerStore later.
	 */
	private void selectCustomerStore(Store store) {
		MyApplication.CustomerStore = store;
		LoginManager.SetActiveStore(store);
	}

	private void showHomeData(HomePageInfo homePageData) {
		// On a refresh the store in the response is not adopted, so the store being shown stays
		// selected.
		if (!bRefresh) {

			if (homePageData.getStores() != null) {
				selectCustomerStore(homePageData.getStores());
			}
		}

		categorys = homePageData.getHomePageCategoryItem();
		recommendProducts = homePageData.getRecommendProduct();
		barinfos = homePageData.getFruitsBar();
		listMkt = homePageData.getListMKTBroadcasts();
		MyApplication.ShoppingCartCount = homePageData.getShoppingCartCount();

		tuijianLayout.setVisibility(View.VISIBLE);
		guobaLayout.setVisibility(View.VISIBLE);

		showGridCategory();
		showGridItem();
		showListBar();

		showCartCount();

		showMKT();

		showTips(homePageData.getHomeTips());

	}

	/**
	 * A null list is replaced with an empty one before the adapter is built, so the height
	 * calculation can call size().
	 */
	private void showGridCategory() {
		if (categorys == null) {
			categorys = new ArrayList<CategoryInfo>();
		}
		categoryAdapter = new HomeListCategoryAdapter(categorys, this);
		gridcategory.setAdapter(categoryAdapter);

		setgridCategoryHight();
	}

	private void showGridItem() {
		if (recommendProducts == null) {
			recommendProducts = new ArrayList<ProductInfo>();
		}
		itemAdapter = new ListGridAdapter(recommendProducts, this, false);
		gridItem.setAdapter(itemAdapter);
		setgridItemHight();
	}

	private void showListBar() {
		if (barinfos == null) {
			barinfos = new ArrayList<BarInfo>();
		}
		barAdapter = new BarListAdapter(barinfos, this);
		listbar.setAdapter(barAdapter);
		setlistBarHight();
	}

	/**
	 * The banner is shown only when there is at least one broadcast; otherwise it is hidden.
	 */
	private void showMKT() {
		if (listMkt != null && listMkt.size() > 0) {
			mktView.setMktList(listMkt);
			mktView.setVisibility(View.VISIBLE);
		} else {
			mktView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a dialog only on non-refresh loads with non-blank tips, so pulling to refresh does not
	 * show the same tip again.
	 */
	private void showTips(String tips) {
		if (!bRefresh) {
			if (tips != null && tips.trim().length() > 0) {
				new AlertDialog.Builder(this)
						.setTitle("温馨提醒")
						.setMessage(tips)
						.setPositiveButton("确定", null)
						.show();
			}
		}
	}

	/** 动态设置列表的高度 **/
	private void setgridCategoryHight() {

		// The height is one item's height times the number of rows, with three items per row
		// rounded up. For example, 7 categories give 7 / 3 = 2 rows plus 1 for the remainder, so 3
		// rows.
		int size = categorys.size();

		int Height = 0;

		// Only item 0 is measured, and every row is assumed to be that tall. measure(0, 0) passes
		// UNSPECIFIED specs, so the item reports its natural size.
		View item = categoryAdapter.getView(0, null, gridcategory);

		item.measure(0, 0);

		Height = item.getMeasuredHeight();

		int i = size / 3;
		if (size % 3 > 0) {
			i = i + 1;
		}
		Height = Height * i;

		ViewGroup.LayoutParams params = gridcategory.getLayoutParams();
		params.height = Height;
		gridcategory.setLayoutParams(params);
	}

	/**
	 * Works the same way as the category grid, but with two products per row and an extra 10
	 * pixels added to the total.
	 */
	private void setgridItemHight() {

		int size = recommendProducts.size();

		int Height = 10;

		View item = itemAdapter.getView(0, null, gridItem);

		item.measure(0, 0);

		Height = item.getMeasuredHeight();

		int i = size / 2;
		if (size % 2 > 0) {
			i = i + 1;
		}
		// For example, 5 products with a measured item height of 200 give 3 rows, so the height is
		// 3 * 200 + 10 = 610.
		Height = Height * i + 10;

		ViewGroup.LayoutParams params = gridItem.getLayoutParams();
		params.height = Height;
		gridItem.setLayoutParams(params);
	}

	/**
	 * 动态设置listview的高度 首先根据每个item调用measure重新测量模式和大小
	 */
	private void setlistBarHight() {
		// Unlike the grids, every bar row is measured and the heights are summed, then one divider
		// is added between each pair. For example, 3 rows of 120 with a divider of 2 give 360 + 2
		// * 2 = 364.
		int totalHeight = 0;
		for (int i = 0; i < barAdapter.getCount(); i++) {
			View listItem = barAdapter.getView(i, null, listbar);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listbar.getLayoutParams();
		params.height = totalHeight
				+ (listbar.getDividerHeight() * (listbar.getCount() - 1));
		listbar.setLayoutParams(params);
	}

	/**
	 * Only clicks on the bar list navigate; position indexes barinfos, which is the list the bar
	 * adapter was built from.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			int key = parent.getId();

			switch (key) {
			case gridcategoryid:
				break;

			case gridItemid:
				break;

			case listbarid:
				ToBarDetial(position);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * position indexes categorys, and the chosen category is passed as a Serializable extra under
	 * the key "CategoryInfo".
	 */
	public void ToListItem(int position) {
		CategoryInfo categoryInfo = categorys.get(position);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("CategoryInfo", categoryInfo);
		Intent it = new Intent(this, ListItemActivity.class);
		it.putExtras(mBundle);
		startActivity(it);

	}

	private void ToBar() {
		showMain(BarListActivity.class);
	}

	/**
	 * Sends the tapped bar item to the detail screen as a Serializable extra under the key
	 * "BarInfo".
	 */
	private void ToBarDetial(int position) {
		BarInfo barInfo = barinfos.get(position);

		Intent it = new Intent(this, BarDetailActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("BarInfo", barInfo);
		it.putExtras(mBundle);
		startActivity(it);
	}

	private void ToRecommend() {
		Intent it = new Intent(this, RecommendActivity.class);
		startActivity(it);

	}

	/**
	 * Uses request code 0, so the chosen store comes back through onActivityResult; the
	 * IsMainSelect flag is passed to the selection screen.
	 */
	private void toSelectShop() {

		Intent it = new Intent(this, SelectShopNewActivity.class);
		it.putExtra("IsMainSelect", true);
		startActivityForResult(it, 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A chosen store clears bRefresh, so the load adopts the store, shows tips and handles
		// intents like a first load.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				bRefresh = false;
				Store store = (Store) data.getSerializableExtra("Store");
				getData(store);
			}
		}

		// Request code 11 carries a scan result string, which is passed to ScannerResult with
		// isScanerToCart set first.
		if (requestCode == 11) { // 扫描结果回调
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("result");
				isScanerToCart = true;
				ScannerResult(result);
			}
		}
	}

	/***
	 * 点击事件...
	 */
	@Override
	public void onClick(View v) {
		// The shop button and the arrow beside it both open store selection.
		try {
			int id = v.getId();

			switch (id) {
			case btnScannerid:
				//扫描完成后跳转到当前页面
				toScanner(HomeActivity.class.getName());
				break;
			case btnshopid:
				toSelectShop();
				break;

			case btnselectrightid:
				toSelectShop();
				break;

			case btnSearchid:
				ToSearchActivity();
				break;

			case btntuijianid:
				ToRecommend();
				break;

			case btnguobaid:
				ToBar();
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Implements pull-to-refresh on the scroll view. DOWN and MOVE return false so the ScrollView
	 * still scrolls, and true is returned only when a lifted finger triggers a reload. For
	 * example, with RefreshMoveY at 100, a first move at y = 50 and a lift at y = 180 give a pull
	 * of 130, which reloads.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int scrollY = scrollView.getScrollY();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return false;
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE) {

			// touchDownY is captured on the first MOVE rather than on DOWN, because DOWN returns
			// early. Zero means "not captured yet", and it is reset to zero when the finger lifts.
			if (touchDownY == 0) {
				touchDownY = event.getY();
			}

			if ((scrollY <= 0)
					&& ((event.getY() - touchDownY) > RefreshMoveY)) {

				txtRefresh.setVisibility(View.VISIBLE);

			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			txtRefresh.setVisibility(View.GONE);
			// The start point is copied before touchDownY is reset, so the next gesture starts
			// fresh even when the method returns early below.
			float downY = touchDownY;
			touchDownY = 0;

			// Lifting while the view is scrolled down ends a normal scroll, not a pull.
			if (scrollY > 0) {
				return false;
			}

			touchUpY = event.getY();
			// A pull longer than RefreshMoveY reloads the current store with bRefresh set. That
			// keeps the list data on failure, skips the tips dialog and intent handling, and does
			// not re-select the store from the response. With no MyApplication.CustomerStore yet
			// (the first load failed) there is nothing to reload and the pull is left alone.
			if ((touchUpY - downY) > RefreshMoveY && MyApplication.CustomerStore != null) {
				bRefresh = true;
				getHomeData(MyApplication.CustomerStore.getSysNo());
				touchDownY = 0;
				return true;
			}
		}

		return false;
	}

	/*
	 * 获取地理位置失败时获取最后一次选择的门店
	 */
	private void selectLastCustomerStore() {

		// This is the fallback whenever locating or the nearest-store lookup fails. It hides the
		// progress bar, then reloads the saved store, or opens selection if there is none.
		showpBar(false);

		if (MyApplication.CustomerStore == null) {
			toSelectShop();
		} else {
			getData(MyApplication.CustomerStore);
		}
	}

	/*
	 * 获取定位
	 */
	private void getLocationStore() {
		// LocationWay is fixed at 2, so the Baidu-based UserLocationManagerBybd branch runs. After
		// the switch, a worker thread posts the six-second check to mhandler.
		switch (LocationWay) {
		case 1:
			locationManager = new UserLocationManager();
			locationManager.getLocation(this, locationListener);
			showpBar(true, "正在为您定位门店，请稍候...");
			break;
		case 2:
			MyLocationListener myListener = new MyLocationListener();
			locationManagerBybd = new UserLocationManagerBybd();
			locationManagerBybd.getLocation(getParent(), myListener);
			showpBar(true, "正在为您定位门店，请稍候...");
			break;
		case 3:
			showpBar(true, "正在为您定位门店，请稍候...");
			break;

		default:
			break;
		}

		Thread mThread = new Thread(mrunnable);
		mThread.start();
	}

	// 6秒后检查是否已定位成功
	Runnable mrunnable = new Runnable() {

		@Override
		public void run() {
			// The delayed message goes to mhandler's queue, so the check itself runs on the
			// handler's thread and not on this worker thread.
			mhandler.sendMessageDelayed(new Message(), 6000);
		}
	};

	/**
	 * The handler is created during field initialisation, so it is tied to the thread that
	 * constructs the activity. After six seconds it falls back only if no fix was stored;
	 * otherwise the listener has already moved on to getGisStore.
	 */
	private Handler mhandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			try {
				if (mLocation == null) {// 定位失败
					Log.i(LOG_TAG, "locationStop");
					selectLastCustomerStore();
					stopLocationManager();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/***
	 * LocationListener 需要实现的方法
	 */
	LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		// Used when LocationWay is 1. The fix is stored first so the timeout sees it, updates are
		// stopped, and then the nearest store is looked up; any exception falls back to the last
		// store.
		@Override
		public void onLocationChanged(Location location) {

			try {
				mLocation = location;
				locationManager.stopLocation();
				getGisStore();
			} catch (Exception e) {
				e.printStackTrace();
				selectLastCustomerStore();
			}

		}

	};

	/**
	 * Saves the position in MyApplication as longitude*latitude, for example 120.5*30.25, then
	 * sends both values to gisstoresservice with getGisStoreCallback named as the callback.
	 */
	private void getGisStore() {
		try {
			if (mLocation == null) {
				selectLastCustomerStore();
			} else {

				MyApplication
						.setLocation(String.format("%1$s*%2$s",
								mLocation.getLongitude(),
								mLocation.getLatitude()));

				String Url = AjaxUrl.getUrl("gisstoresservice");

				Ajax ajax = new Ajax(this);
				ajax.callback = "getGisStoreCallback";
				List<AjaxModel> params = new ArrayList<AjaxModel>();
				Log.i(LOG_TAG, String.valueOf(mLocation.getLatitude()) + ","
						+ String.valueOf(mLocation.getLongitude()));
				params.add(new AjaxModel("Longitude", String
						.valueOf(mLocation.getLongitude())));
				params.add(new AjaxModel("Latitude", String
						.valueOf(mLocation.getLatitude())));

				ajax.ExecutJson(Url, params);
			}
		} catch (Exception e) {
			selectLastCustomerStore();
		}
	}

	/**
	 * A non-null store from a passing response goes to askStore. Every other path ends in
	 * selectLastCustomerStore, which also hides the progress bar.
	 */
	public void getGisStoreCallback(String url, JSONObject json,
			AjaxStatus status) {
		if (status.getCode() == 200 && json != null) {
			try {
				ResponseInfo<Store> response = new ResponseInfo<Store>();
				response = gson.fromJson(json.toString(),
						new TypeToken<ResponseInfo<Store>>() {
						}.getType());

				ResponseStatusInfo responseStatus = response
						.getResponseStatus();
				Store store = response.getEntity();
				if (ResponseUtil.checkResponse(responseStatus)) {
					if (store != null) {
						showpBar(false);
						askStore(store);
						return;
					}
				} else {
					showResponseError(LOG_TAG, responseStatus);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			ajaxError(LOG_TAG, status);
		}
		selectLastCustomerStore();
	}

	/*
	 * 询问定位门店
	 */
	private void askStore(final Store store) {

		// 门店发生变化
		if (MyApplication.CustomerStore != null
				&& MyApplication.CustomerStore.getSysNo() != store.getSysNo()) {
			// The dialog appears only when a previous store exists and its sysNo differs from the
			// located one. Confirming loads the nearest store and cancelling reloads the previous
			// one; with no previous store, or the same one, the located store loads directly.
			new AlertDialog.Builder(HomeActivity.this)
					.setTitle("门店确认")
					.setMessage(
							String.format(
									"您上次选择的分店：%1$s\r\n当前离您最近的分店：%2$s\r\n请确定是否需要切换",
									MyApplication.CustomerStore.getStoreName(),
									store.getStoreName()))

					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getData(store);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							selectLastCustomerStore();
						}
					}).show();

		} else {
			getData(store);
		}
	}

	/*
	 * 停止定位
	 */
	private void stopLocationManager() {
		// Stops the manager that getLocationStore started; the timeout and onDestroy call it, and
		// the listeners also stop their manager right after a fix.
		switch (LocationWay) {
		case 1:
			locationManager.stopLocation();
			break;
		case 2:
			locationManagerBybd.stopLocation();
			break;

		default:
			break;
		}
	}

	/**
	 * Created in getLocationStore when LocationWay is 2, and used by stopLocationManager and
	 * MyLocationListener.
	 */
	private UserLocationManagerBybd locationManagerBybd;

	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			try {

				Log.i(LOG_TAG, String.valueOf(location.getLocType()));

				// Accepts only GPS or network fix types whose coordinates are none of the rejected
				// values. Any other callback is ignored, and locating continues until the
				// six-second timeout.
				if ((location.getLocType() == BDLocation.TypeGpsLocation || location
						.getLocType() == BDLocation.TypeNetWorkLocation)
						&& location.getLatitude() != Double.MIN_VALUE
						&& location.getLatitude() != 1.0
						&& location.getLongitude() != 1.0) {
					if (location != null) {
						// A Location with an empty provider name is enough here, because only its
						// coordinates are read, by getGisStore and the timeout check.
						mLocation = new Location("");
						mLocation.setLatitude(location.getLatitude());
						mLocation.setLongitude(location.getLongitude());
					}
					locationManagerBybd.stopLocation();
					getGisStore();
				}
			} catch (Exception e) {
				e.printStackTrace();
				selectLastCustomerStore();
			}

		}
	}

}
