/*
 * Lets the user pick a store and returns it to the caller as the "Store" extra with RESULT_OK. On
 * create it takes the city from MyApplication.CustomerStore or a default, requests the history
 * stores for the customer and area, and starts Baidu location. A location fix, or an address
 * picked in SearchAddressActivity, fills mLocation and requests the nearby stores. The full city
 * list is fetched only on demand. Three SelectShopNewAdapter lists are stretched to full height
 * inside one ScrollView, and each ListView's tag (1, 2, 3) tells onItemClick which backing list to
 * read.
 */
package com.daldevia.app.selectshop;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.app.main.HomeActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.CityDTO;
import com.daldevia.model.HisStoresResponseDTO;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.SearchAddressBDInfo;
import com.daldevia.model.Store;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.util.ListViewUtil;
import com.daldevia.util.LocationTransManager;
import com.daldevia.util.UserLocationManagerBybd;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Network replies arrive through public callbacks whose names are given as strings in
 * Ajax.callback, so those names and signatures have to match the strings.
 */
public class SelectShopNewActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
	
	private static final String LOG_TAG=SelectShopNewActivity.class.getName();
	private Gson gson;
	
	/**
	 * Resource ids are held as constants so that onClick can switch on them.
	 */
	private static final int btnbackid=R.id.selectshopnew_title_back;
	private static final int btntitleid=R.id.selectshopnew_title_text;
	private static final int btntitlerightid=R.id.selectshopnew_title_textright;
	
	private static final int layoutserachid=R.id.selectshopnew_search_layout;
	private static final int searchtextid=R.id.selectshopnew_search_text;
	
	private static final int layoutlocationid=R.id.selectshopnew_location_layout;
	private static final int btnlocationid=R.id.selectshopnew_location_button;
	
	private static final int btnshowallid=R.id.selectshopnew_showall;
	
	private Button btnback;
	private Button btntitle;
	private ImageButton btntitleright;
	
	private RelativeLayout layoutserach;
	private TextView searchtext;
	
	private LinearLayout layoutlocation;
	private Button btnlocation;
	
	private TextView emptytext;
	private ScrollView scrollView;
	
	private ListView gisListView;
	private SelectShopNewAdapter gisAdapter;
	
	private TextView historytext;
	private ListView historyListView;
	private SelectShopNewAdapter historyAdapter;

	private TextView alltext;
	private ListView allListView;
	private SelectShopNewAdapter allAdapter;
	
	private Button btnshowall;
	
	private CityDTO cityInfo;
	private Store selectStore;
	
	/**
	 * These are the backing lists for the nearby, history and full-city sections. onItemClick
	 * indexes them by row position, so each must be the same list its adapter was built from.
	 */
	private List<Store> listgis;
	private List<Store> listhistory;
	private List<Store> listAll;
	/**
	 * Total store count that comes with the history reply. It is shown on the show-all button
	 * before the full list is loaded.
	 */
	private int allCount;
	
	
	/**
	 * Last known position, set from a Baidu fix or a searched address. While it is null,
	 * getListGis only shows a toast.
	 */
	private Location  mLocation;
	private UserLocationManagerBybd locationManagerBybd;
	/**
	 * Failed fixes since the last getLocation call. At exactly two, the location button is enabled
	 * again and locating stops.
	 */
	private int locationFailCount;
	
	/**
	 * These codes tell onActivityResult which child screen replied.
	 */
	private static final int SelectCity_RequestCode=0;
	private static final int SearchAddress_RequestCode=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initView must bind the views before initCityInfo sets the title, and
		// cityInfo must be set before getHistoryStore reads its area id.
		try {
			setContentView(R.layout.activity_selectshopnew);
			gson=new Gson();
			initView();
			initCityInfo();
			
			getHistoryStore();
			
			getLocation();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initView(){
		btnback=findViewById(btnbackid);
		btnback.setOnClickListener(this);
		btntitle=findViewById(btntitleid);
		btntitle.setOnClickListener(this);
		btntitleright=findViewById(btntitlerightid);
		btntitleright.setOnClickListener(this);
		
		layoutserach=findViewById(layoutserachid);
		layoutserach.setOnClickListener(this);
		searchtext=findViewById(searchtextid);
		
		layoutlocation=findViewById(layoutlocationid);
		layoutlocation.setOnClickListener(this);
		btnlocation=findViewById(btnlocationid);
		btnlocation.setOnClickListener(this);
		
		emptytext=findViewById(R.id.selectshopnew_text2);
		
		gisListView=findViewById(R.id.selectshopnew_listgis);
		gisListView.setTag(1);
		gisListView.setOnItemClickListener(this);
		
		historytext=findViewById(R.id.selectshopnew_text3);
		historyListView=findViewById(R.id.selectshopnew_listhistory);
		historyListView.setTag(2);
		historyListView.setOnItemClickListener(this);
		
		alltext=findViewById(R.id.selectshopnew_text4);
		allListView=findViewById(R.id.selectshopnew_listall);
		allListView.setTag(3);
		allListView.setOnItemClickListener(this);
		
		btnshowall=findViewById(btnshowallid);
		btnshowall.setOnClickListener(this);
		
		scrollView=findViewById(R.id.selectshopnew_scroll);
	}
	
	/**
	 * Uses the saved customer store's city when there is one, otherwise a fixed default area id
	 * and name. In either case the title button shows the chosen city's name.
	 */
	private void initCityInfo(){
		if(MyApplication.CustomerStore!=null && MyApplication.CustomerStore.getCityInfo()!=null){
			cityInfo=MyApplication.CustomerStore.getCityInfo();
		}else{
			cityInfo=new CityDTO();
			cityInfo.setAreaID(2622);
			cityInfo.setAreaName("上海市");
		}
		btntitle.setText(cityInfo.getAreaName());
	}
	
	
	/**
	 * Each call creates a new Baidu location manager with a fresh listener. It then resets the
	 * fail count and disables the location controls until a fix or the second failure enables them
	 * again.
	 */
	private void getLocation(){
		switch (2) {
			case 2:{
				MyLocationListener myListener=new MyLocationListener();
				locationManagerBybd =new UserLocationManagerBybd();
				locationManagerBybd.getLocation(this, myListener);
			}break;
			default:break;
		}
		locationFailCount=0;
		locationsetEnabled(false);
	}
	
	/**
	 * Button and layout are switched together, and the button text swaps between the two prompts.
	 * While locating, a second tap cannot start another request.
	 */
	private void locationsetEnabled(boolean isEnabled){
		btnlocation.setEnabled(isEnabled);
		layoutlocation.setEnabled(isEnabled);
		btnlocation.setClickable(isEnabled);
		layoutlocation.setClickable(isEnabled);
		if(isEnabled){
			btnlocation.setText("点击定位到当前地址");
		}else{
			btnlocation.setText("正在定位中，请稍候");
		}
		
	}
	
	/**
	 * Called after every failed fix. Count 1 does nothing; count 2 enables the controls again and
	 * stops the manager.
	 */
	private void getlocationFail(){
		if(locationFailCount==2){
			locationsetEnabled(true);
			locationManagerBybd.stopLocation();
		}
	}
		
	
	/**
	 * Sends the customer sys no and area id, and adds coordinates only when mLocation is set. The
	 * reply goes to getHistoryStoreCallback. onActivityResult calls this again when the city
	 * changes.
	 */
	private void getHistoryStore(){
		String Url=AjaxUrl.getUrl("GetHistoryStoresService");
		Ajax ajax=new Ajax(this);
		ajax.callback="getHistoryStoreCallback";
		List<AjaxModel> params=new ArrayList<>();
		params.add(new AjaxModel("CustomerSysNo", String.valueOf(MyApplication.LoginCustomer.getSysNo())));
		params.add(new AjaxModel("AreaID", String.valueOf(cityInfo.getAreaID())));
		if(mLocation!=null){
			params.add(new AjaxModel("Longitude", String.valueOf(mLocation.getLongitude())));
			params.add(new AjaxModel("Latitude", String.valueOf(mLocation.getLatitude())));	
		}
		ajax.ExecutJson(Url, params);
	}
	
	/**
	 * Needs HTTP 200 and a body. Gson parses the JSON into ResponseInfo<HisStoresResponseDTO>. On
	 * a good status, the history list and total count are stored and the show-all text is
	 * refreshed before the list is drawn. Parse exceptions are printed and leave the screen
	 * unchanged; transport failures go to ajaxError.
	 */
	public void getHistoryStoreCallback(String url,JSONObject json,AjaxStatus status) {
		if(status.getCode()==200 && json != null){
			try {
				ResponseInfo<HisStoresResponseDTO> response=new ResponseInfo<>();
				response=gson.fromJson(json.toString(), new TypeToken<ResponseInfo<HisStoresResponseDTO>>() {}.getType());
				ResponseStatusInfo responseStatus=response.getResponseStatus();
				if(ResponseUtil.checkResponse(responseStatus)){
					listhistory=response.getEntity().getHisStores();
					allCount=response.getEntity().getAllCount();
					
					showBtnAllText();
					
					// With no history the section is hidden, also when another city's history was
					// shown. showListHistory measures row 0, so it needs at least one item.
					if(listhistory!=null && listhistory.size()>0){
						showListHistory();
						
					}else{
						historytext.setVisibility(View.GONE);
						historyListView.setVisibility(View.GONE);
					}
				}else{
					showResponseError(LOG_TAG,responseStatus);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			ajaxError(LOG_TAG,status);
		}
	}
	
	/**
	 * The history adapter is rebuilt from listhistory on every reply rather than updated in place.
	 */
	private void showListHistory(){
		historytext.setVisibility(View.VISIBLE);
		historyListView.setVisibility(View.VISIBLE);
		historyAdapter=new SelectShopNewAdapter(listhistory, this);
		historyListView.setAdapter(historyAdapter);
		setlisHisHight();
	}
	
	/**
	 * Sets the list's height to fit every row, so the outer ScrollView does the scrolling. Only
	 * row 0 is measured (unconstrained), and that height is used for all rows. Example: 3 rows of
	 * 120 px with a divider of 2 px give 3*120 + 2*(3-1) = 364 px. The divider height is passed
	 * through ListViewUtil.getDividerHeight first.
	 */
	private void setlisHisHight(){
		int size=listhistory.size();
		View item=historyAdapter.getView(0, null, historyListView);
		item.measure(0, 0);
		int Height=item.getMeasuredHeight() * size;
		ViewGroup.LayoutParams params = historyListView.getLayoutParams();
		int dHeight=historyListView.getDividerHeight();
		dHeight=ListViewUtil.getDividerHeight(dHeight);
		params.height = Height + ( dHeight * (size - 1));
		historyListView.setLayoutParams(params);
	}
	
	
	/**
	 * Requests every store in the current area. Only the show-all button, or a city result while a
	 * full list is loaded, triggers it.
	 */
	private void getStores(){
		String Url=AjaxUrl.getUrl("storesservice");
		Ajax ajax=new Ajax(this);
		ajax.callback="getStoresCallback";
		List<AjaxModel> params=new ArrayList<>();
		params.add(new AjaxModel("AreaID", String.valueOf(cityInfo.getAreaID())));
		ajax.ExecutJson(Url, params);
	}
	
	/**
	 * Uses the same status checks as the history callback. A non-empty list replaces the full
	 * section.
	 */
	public void getStoresCallback(String url,JSONObject json,AjaxStatus status) {
		if(status.getCode()==200 && json != null){
			try {
				ResponseInfo<List<Store>> response=new ResponseInfo<>();
				response=gson.fromJson(json.toString(), new TypeToken<ResponseInfo<List<Store>>>() {}.getType());
				ResponseStatusInfo responseStatus=response.getResponseStatus();
				listAll=response.getEntity();
				if(ResponseUtil.checkResponse(responseStatus)){
			
					if(listAll!=null && listAll.size()>0){
						showListAll();
					}else{
						// An empty city hides the previous city's stores and offers the button again.
						alltext.setVisibility(View.GONE);
						allListView.setVisibility(View.GONE);
						btnshowall.setVisibility(View.VISIBLE);
					}
			
				}else{
					showResponseError(LOG_TAG,responseStatus);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			ajaxError(LOG_TAG,status);
		}
	}
	
	/**
	 * Shows allCount from the history reply on the show-all button.
	 */
	private void showBtnAllText(){
		btnshowall.setText(String.format("查看全部门店(%1d)", allCount));
	}
	
	/**
	 * Hides the show-all button and labels the section with listAll.size(), not allCount.
	 */
	private void showListAll(){
		btnshowall.setVisibility(View.GONE);
		alltext.setText(String.format("全部门店(%1d)", listAll.size()));
		alltext.setVisibility(View.VISIBLE);
		allListView.setVisibility(View.VISIBLE);
		allAdapter=new SelectShopNewAdapter(listAll, this);
		allListView.setAdapter(allAdapter);
		setlisAllHight();
	}
	
	/**
	 * Uses the same full-height sizing as setlisHisHight; listAll must be non-empty because row 0
	 * is measured.
	 */
	private void setlisAllHight(){
		int size=listAll.size();
		View item=allAdapter.getView(0, null, allListView);
		item.measure(0, 0);
		int Height=item.getMeasuredHeight() * size;
		ViewGroup.LayoutParams params = allListView.getLayoutParams();
		int dHeight=allListView.getDividerHeight();
		dHeight=ListViewUtil.getDividerHeight(dHeight);
		params.height = Height + ( dHeight * (size - 1));
		allListView.setLayoutParams(params);
	}
	
	
	
	/**
	 * Passes the current city along; the chosen city comes back in the "CityInfo" extra.
	 */
	private void toSelectCity(){
		Intent it=new Intent(this,SelectCityActivity.class);
		it.putExtra("CityInfo", cityInfo);
		startActivityForResult(it, SelectCity_RequestCode);
	}
	
	/**
	 * Opens address search for the current city; a picked address comes back as
	 * "SelectAddressBDInfo".
	 */
	private void toSearchAddress(){
		Intent it=new Intent(this, SearchAddressActivity.class);
		it.putExtra("CityInfo", cityInfo);
		startActivityForResult(it, SearchAddress_RequestCode);
	}
	

	
	/**
	 * Leaving is refused with a toast until a customer store exists, so the first store choice
	 * cannot be skipped. Returns whether the activity finished.
	 */
	@Override
	public boolean handleBack() {
		boolean finished=false;
		if(MyApplication.CustomerStore==null){
			Toast.makeText(this, "请您选择一家门店", Toast.LENGTH_SHORT).show();
		}else{
			finish();
			finished=true;
		}
		return finished;
	}
	
	
	/**
	 * Without a position, only a toast is shown and no request is sent, so the nearby section
	 * keeps what it last showed.
	 */
	private void getListGis(){
		String Url=AjaxUrl.getUrl("NewGisStoresService");
		Ajax ajax=new Ajax(this);
		ajax.callback="getListGisCallback";
		List<AjaxModel> params=new ArrayList<>();
		if(mLocation==null){
			Toast.makeText(this, "没有获取到位置信息", Toast.LENGTH_SHORT).show();
		}else{
			Log.i(LOG_TAG, String.valueOf(mLocation.getLatitude()) + "," + String.valueOf(mLocation.getLongitude()));
			params.add(new AjaxModel("Longitude", String.valueOf(mLocation.getLongitude())));
			params.add(new AjaxModel("Latitude", String.valueOf(mLocation.getLatitude())));	
			
			ajax.ExecutJson(Url, params);
		}
		
	}
	
	/**
	 * Only a good status returns early. Every other path falls through to the end, which clears
	 * listgis and shows the failure text.
	 */
	public void getListGisCallback(String url,JSONObject json,AjaxStatus status) {
		if(status.getCode()==200 && json != null){
			try {
				ResponseInfo<List<Store>> response=new ResponseInfo<>();
				response=gson.fromJson(json.toString(), new TypeToken<ResponseInfo<List<Store>>>() {}.getType());
				ResponseStatusInfo responseStatus=response.getResponseStatus();
				listgis=response.getEntity();
				if(ResponseUtil.checkResponse(responseStatus)){
					showListGis();
					return;
				}else{
					showResponseError(LOG_TAG,responseStatus);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			ajaxError(LOG_TAG,status);
		}
		listgis=null;
		showListGisEmpty(true);
	}
	
	/**
	 * A null or empty list shows the non-error empty text. A non-empty one rebuilds the adapter,
	 * sizes the list and scrolls the page back to the top.
	 */
	private void showListGis(){
		if(listgis!=null && listgis.size()!=0){
			emptytext.setVisibility(View.GONE);
			gisListView.setVisibility(View.VISIBLE);
			gisAdapter =new SelectShopNewAdapter(listgis, this);
			gisListView.setAdapter(gisAdapter);
			setlistGisHight();
			scrollView.fullScroll(ScrollView.FOCUS_UP);
		}else{
			showListGisEmpty(false);
		}
		
	}
	
	
	/**
	 * isError picks between the failure text and the empty-area text. Both hide the list and
	 * scroll to the top so that the message is in view.
	 */
	private void showListGisEmpty(boolean isError){
		if(isError){
			emptytext.setText("获取可服务的门店失败,请重试");
		}else{
			emptytext.setText("此区域目前无可服务的门店，敬请期待");
		}
		emptytext.setVisibility(View.VISIBLE);
		gisListView.setVisibility(View.GONE);
		scrollView.fullScroll(ScrollView.FOCUS_UP);
	}
	
	/**
	 * Same sizing as the other two lists. It relies on showListGis having checked that listgis is
	 * non-empty.
	 */
	private void setlistGisHight(){
		int size=listgis.size();
		View item=gisAdapter.getView(0, null, gisListView);
		item.measure(0, 0);
		int Height=item.getMeasuredHeight() * size;
		ViewGroup.LayoutParams params = gisListView.getLayoutParams();
		int dHeight=gisListView.getDividerHeight();
		dHeight=ListViewUtil.getDividerHeight(dHeight);
		params.height = Height + ( dHeight * (size - 1));
		gisListView.setLayoutParams(params);
	}
	
	
	@Override
	public void onClick(View v) {
		try {
			int id=v.getId();
			switch (id) {
			case btnbackid:
				handleBack();
				break;
			case btntitleid:
			case btntitlerightid:
				toSelectCity();
				break;
			case layoutserachid:
				toSearchAddress();
				break;
			case btnlocationid:
			case layoutlocationid:
				getLocation();
				break;
			case btnshowallid:
				getStores();
				break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
		try {
			int i=(int)adapterview.getTag();
			if(i==1){
				selectStore=listgis.get(position);
			}else if(i==2){
				selectStore=listhistory.get(position);
			}else{
				selectStore=listAll.get(position);
			}
			ReturnSelect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Converts the address's Baidu coordinates into mLocation through
	 * LocationTransManager.BDTransToChina, shows the address name in the search bar, and reloads
	 * nearby stores for that point.
	 */
	private void selectAddressProcess(SearchAddressBDInfo selectAddress){
		mLocation=LocationTransManager.BDTransToChina(selectAddress.getLocation().getLat(), selectAddress.getLocation().getLng());
		
		searchtext.setText(selectAddress.getName());
		
		getListGis();
	}
	
	
	/**
	 * The intent names HomeActivity but serves only as result data for setResult.
	 */
	private void ReturnSelect(){
		try {
			Intent it=new Intent(this,HomeActivity.class);
			it.putExtra("Store", selectStore);
			setResult(Activity.RESULT_OK,it);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if(requestCode==SearchAddress_RequestCode && resultCode==Activity.RESULT_OK){
				SearchAddressBDInfo selectAddress=(SearchAddressBDInfo)data.getSerializableExtra("SelectAddressBDInfo");
				if(selectAddress!=null){
					selectAddressProcess(selectAddress);
				}
			}
			
			if(requestCode==SelectCity_RequestCode && resultCode==Activity.RESULT_OK){
				// This local shadows the field, so this.cityInfo is still the old city until it is
				// replaced below.
				CityDTO cityInfo=(CityDTO)data.getSerializableExtra("CityInfo");
				if(cityInfo.getAreaID()!=this.cityInfo.getAreaID()){
					this.cityInfo=cityInfo;
					btntitle.setText(cityInfo.getAreaName());
					getHistoryStore();
				}
				if(listAll!=null && listAll.size()>0){
					getStores();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen closed before a fix or the second failure stops locating here.
		if(locationManagerBybd!=null){
			locationManagerBybd.stopLocation();
		}
	}
	
	/**
	 * Keeps only the street number part before the first hyphen, e.g. street "X Rd" with number
	 * "12-14" gives "X Rd12".
	 */
	private String getStreetNumber(BDLocation location){
		String streetNumber=location.getStreetNumber();
		if(streetNumber!=null && streetNumber.contains("-")){
			String[] strings= streetNumber.split("-");
			if(strings.length>0){
				streetNumber=strings[0];
			}
		}
		return location.getStreet()+streetNumber;
	}
	
	/**
	 * 实现实时位置回调监听
	 */
	public class MyLocationListener implements BDLocationListener {
		

		/**
		 * A fix counts as failed unless it comes from GPS or the network and its latitude is not
		 * Double.MIN_VALUE. On success the steps run in a fixed order: store the position and show
		 * the street, stop locating, then call getListGis so that it sees mLocation.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			try {
				if(location.getLocType()!=BDLocation.TypeGpsLocation && location.getLocType()!=BDLocation.TypeNetWorkLocation){
					locationFailCount++;
					getlocationFail();
				}else if(location.getLatitude()==Double.MIN_VALUE){
					locationFailCount++;
					getlocationFail();
				}else{
					if (location != null) {
						// The empty provider name matters little, because only the coordinates are
						// read later.
						mLocation=new Location("");
						mLocation.setLatitude(location.getLatitude());
						mLocation.setLongitude(location.getLongitude());
						
						searchtext.setText(getStreetNumber(location));
					}
					
					locationsetEnabled(true);
					locationManagerBybd.stopLocation();
					
					getListGis();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	
		}
		
		
	}
}
