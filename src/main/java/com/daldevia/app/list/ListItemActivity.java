/*
 * Shows a store's products for one category as a paged list, with a category picker grid and four
 * sort tabs. onCreate sets page 1 of size 10 and sends two requests: categories, whose callback
 * fills the picker and selects the current category, and products, whose callback fills the list.
 * A refresh, from a new category or sort, resets the page and replaces the adapter before
 * requesting. Stopping a scroll on the last row asks for the next page instead. productQuery,
 * bmore and currentPage together drop replies to superseded requests, block a second scroll load
 * while one is awaited and stop paging once a short or empty page arrives.
 */
package com.daldevia.app.list;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.CategoryInfo;
import com.daldevia.model.ListOrderType;
import com.daldevia.model.ProductInfo;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.usercontrol.BadgeView;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ListItemActivity extends BaseActivity implements OnClickListener, OnItemClickListener,
		OnScrollListener {
	private GridView gridCategory;
	private ListView gridItem;
	private ListView listItem;
	private static final int btnbackid = R.id.btn_list_back;
	private static final int btncardid = R.id.list_btncart;
	private static final int btntitleid = R.id.btn_list_title;
	private static final int btnlistclassid = R.id.btn_list_class;
	private static final int btndefaultid = R.id.btn_list_default;
	private static final int btnsalesid = R.id.btn_listsales;
	private static final int btntrafficid = R.id.btn_listtraffic;
	private static final int btnhighpraiseid = R.id.btn_listhighpraise;
	private ImageButton btnlistclass;
	private ImageButton btnback;
	private ImageButton btncart;
	private Button btntitle;

	private Button btndefault;
	private Button btnsales;
	private Button btntraffic;
	// 评价好
	private Button btnhighpraise;

	private Gson gson = new Gson();
	/**
	 * True while the category picker is open; only showgridCategory changes it, and the title and
	 * class buttons toggle on it.
	 */
	private boolean bShowCategory;
	private ListCategoryAdapter categoryAdapter;
	private ListGridAdapter tabAdapter;
	private ListPicAdapter picAdapter;
	private LinearLayout list_alpha;

	private List<CategoryInfo> categorylist;
	private List<ProductInfo> products;
	/**
	 * Chooses the view that holds products: true uses listItem with ListPicAdapter, false uses
	 * gridItem with ListGridAdapter; InitList starts it at true.
	 */
	private boolean bpic;

	private static final String LOG_TAG = ListItemActivity.class.getName();
	private CategoryInfo categoryInfo;
	private BadgeView viewCartBadge;
	
	/**
	 * Set by each caller just before getProductData: true restarts at page 1 on an emptied list,
	 * false appends the next page.
	 */
	private boolean bRefreshList;
	// The page, order and category of the product request still awaited, as its reply's url ends;
	// null when none is awaited.
	private String productQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_list);
			// Null when the activity starts without this extra; requests then send C3SysNo 0, the
			// same SysNo the "全部" entry carries.
			categoryInfo = (CategoryInfo) getIntent().getSerializableExtra("CategoryInfo");
			categorylist = new ArrayList<CategoryInfo>();
			products = new ArrayList<ProductInfo>();
			// Runs after the lists are created because it adds to categorylist.
			setDefualCategory();

			// 默认加载参数
			orderbyType = ListOrderType.DefaultId;
			currentPage = 1;
			pageSize = 10;
			bRefreshList = true;
			bmore = true;
			// initView has to come before getProductData, since clearList needs listItem and the
			// bpic value set in InitList, and before showCartCount, which needs the badge it
			// creates.
			initView();
			showCartCount();
			getCategory();
			getProductData();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Puts an entry with SysNo 0 at index 0, so categories from the server are appended from index
	 * 1.
	 */
	private void setDefualCategory() {
		CategoryInfo categoryAll = new CategoryInfo();
		categoryAll.setSysNo(0);
		categoryAll.setC3Name("全部");
		categorylist.add(categoryAll);
	}

	private void initView() {
		list_alpha = (LinearLayout) findViewById(R.id.list_alpha);
		initButton();
		initgridCategory();
		InitList();
		viewCartBadge = new BadgeView(this, btncart);
	}

	private void initgridCategory() {
		gridCategory = (GridView) findViewById(R.id.list_category_grid);
		// 设置选中监听
		gridCategory.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// An identity comparison: picking the entry already selected from this list
					// only closes the picker; any other entry is selected, titled and reloaded
					// from page 1.
					if (categoryInfo == categorylist.get(position)) {
						showgridCategory(false);
					} else {
						categoryAdapter.setSelectItem(position);
						categoryAdapter.notifyDataSetInvalidated();
						categoryInfo = categorylist.get(position);
						btntitle.setText(categorylist.get(position).getC3Name());
						showgridCategory(false);// 隐藏
						bRefreshList = true;
						getProductData();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

	}

	private void InitList() {
		bpic = true;
		gridItem = (ListView) findViewById(R.id.list_tab_grid);
		gridItem.setOnItemClickListener(this);
		gridItem.setOnScrollListener(this);
		listItem = (ListView) findViewById(R.id.list_pic_list);
		listItem.setOnItemClickListener(this);
		listItem.setOnScrollListener(this);
		// The same footer view goes into both lists, and its row is included in the positions
		// onScroll reports.
		initLoadMore();
		listItem.addFooterView(loadMoreView);
		gridItem.addFooterView(loadMoreView);
	}

	private void initButton() {
		btnback = (ImageButton) findViewById(btnbackid);
		btnback.setOnClickListener(this);
		btntitle = (Button) findViewById(btntitleid);
		btntitle.setOnClickListener(this);
		btnlistclass = (ImageButton) findViewById(btnlistclassid);
		btnlistclass.setOnClickListener(this);
		btncart = (ImageButton) findViewById(btncardid);
		btncart.setOnClickListener(this);

		btndefault = (Button) findViewById(btndefaultid);
		btndefault.setOnClickListener(this);
		btnsales = (Button) findViewById(btnsalesid);
		btnsales.setOnClickListener(this);
		btntraffic = (Button) findViewById(btntrafficid);
		btntraffic.setOnClickListener(this);
		btnhighpraise = (Button) findViewById(btnhighpraiseid);
		btnhighpraise.setOnClickListener(this);
		setTabText(btndefaultid);

	}

	/**
	 * Resets all four tabs to gray, then highlights the one matching tabId; any other id leaves
	 * all four gray.
	 */
	private void setTabText(int tabId) {
		btndefault.setTextColor(getResources().getColor(R.color.mygraycolor1));
		btnsales.setTextColor(getResources().getColor(R.color.mygraycolor1));
		btntraffic.setTextColor(getResources().getColor(R.color.mygraycolor1));
		btnhighpraise.setTextColor(getResources().getColor(R.color.mygraycolor1));

		switch (tabId) {
		case btndefaultid:
			btndefault.setTextColor(getResources().getColor(R.color.menutextselect));
			break;
		case btnsalesid:
			btnsales.setTextColor(getResources().getColor(R.color.menutextselect));
			break;
		case btntrafficid:
			btntraffic.setTextColor(getResources().getColor(R.color.menutextselect));
			break;
		case btnhighpraiseid:
			btnhighpraise.setTextColor(getResources().getColor(R.color.menutextselect));
			break;
		}
	}

	private int orderbyType;
	private int currentPage;
	private int pageSize;
	/**
	 * Once false, scroll loads stop until a refresh sets it back to true in setCurrentPage.
	 */
	private boolean bmore;

	private void getCategory() {
		String url = AjaxUrl.getUrl("category3service");
		Ajax ajax = new Ajax(this);
		ajax.callback = "getCategoryCallback";
		List<AjaxModel> params = new ArrayList<AjaxModel>();
		// Reads the store from MyApplication.CustomerStore, which has to be set before this
		// activity runs.
		params.add(new AjaxModel("StoreSysNo", String.valueOf(MyApplication.CustomerStore.getSysNo())));
		ajax.ExecutJson(url, params);
	}

	public void getCategoryCallback(String url, JSONObject json, AjaxStatus status) {
		// A non-200 status or missing body is only reported; the picker then gets no adapter.
		if (status.getCode() != 200 || json == null) {
			ajaxError(LOG_TAG, status);
		} else {
			try {
				ResponseInfo<List<CategoryInfo>> response = new ResponseInfo<List<CategoryInfo>>();
				TypeToken<ResponseInfo<List<CategoryInfo>>> token = new TypeToken<ResponseInfo<List<CategoryInfo>>>() {
				};
				response = gson.fromJson(json.toString(), token.getType());
				ResponseStatusInfo responseStatus = response.getResponseStatus();
				List<CategoryInfo> categorys = response.getEntity();

				if (ResponseUtil.checkResponse(responseStatus)) {
					adapterCategory(categorys);
				} else {
					showResponseError(LOG_TAG, responseStatus);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * For example, three server categories give a list of four with "全部" at index 0; if
	 * categoryInfo's SysNo equals the second server entry, index 2 is selected. When nothing
	 * matches, no selection is set.
	 */
	private void adapterCategory(List<CategoryInfo> categorys) {
		if (categorys != null && categorys.size() > 0) {
			categorylist.addAll(categorys);
		}
		btntitle.setText(categoryInfo == null ? categorylist.get(0).getC3Name() : categoryInfo.getC3Name());
		categoryAdapter = new ListCategoryAdapter(categorylist, this);
		if (categoryInfo != null) {
			for (int i = 0; i < categorylist.size(); i++) {
				if (categoryInfo.getSysNo() == categorylist.get(i).getSysNo()) {
					categoryAdapter.setSelectItem(i);
					break;
				}
			}
		}
		categoryAdapter.notifyDataSetChanged();
		gridCategory.setAdapter(categoryAdapter);
	}

	private void setCurrentPage(){
		// A refresh clears the shown list before the request goes out; a scroll load only advances
		// the page, e.g. page 2 becomes 3, and a page that does not arrive takes it back.
		if(bRefreshList){
			currentPage = 1 ;
			listCount = 0 ;
			bmore = true;
			clearList();
		}else{
			currentPage = currentPage + 1;
		}
	}
	
	/**
	 * A new list object, so products and the new adapter share it while the previous adapter keeps
	 * the old list.
	 */
	private void clearList(){
		products = new ArrayList<ProductInfo>();
		if(bpic){
			picAdapter = new ListPicAdapter(products, this,true);
			listItem.setAdapter(picAdapter);
		}else{
			tabAdapter = new ListGridAdapter(products,this,true) ;
			gridItem.setAdapter(tabAdapter);
		}
	}
	
	private void getProductData() {
		// Shows the footer before sending; every path of the callback hides it again.
		showLoadMore(true);
		setCurrentPage();
		String url = AjaxUrl.getUrl("productservice");
		Ajax ajax = new Ajax(this);
		int c3SysNo = categoryInfo == null ? 0 : categoryInfo.getSysNo();
		List<AjaxModel> params = new ArrayList<AjaxModel>();
		params.add(new AjaxModel("StoreSysNo", String.valueOf(MyApplication.CustomerStore.getSysNo())));
		params.add(new AjaxModel("PageSize", String.valueOf(pageSize)));
		params.add(new AjaxModel("CurrentPage", String.valueOf(currentPage)));
		params.add(new AjaxModel("OrderBy", String.valueOf(orderbyType)));
		params.add(new AjaxModel("C3SysNo", String.valueOf(c3SysNo)));
		// Mirrors the last three params in the order they are added; page 2, order 0 and category
		// 5 give "&CurrentPage=2&OrderBy=0&C3SysNo=5". The match in the callback only holds if the
		// request url ends with them in this order.
		productQuery = "&CurrentPage=" + currentPage + "&OrderBy=" + orderbyType + "&C3SysNo=" + c3SysNo;
		ajax.callback = "getProductDataCallback";
		ajax.ExecutJson(url, params);
	}
	
	public void getProductDataCallback(String url, JSONObject json, AjaxStatus status) {
		// Only the reply to the latest request fills the list: a page asked before the sort or
		// category changed belongs to a list no longer shown.
		if (productQuery == null || !url.endsWith(productQuery)) {
			return;
		}
		// Cleared so the scroll handler may ask for the next page.
		productQuery = null;
		if (status.getCode() != 200 || json == null) {
			ajaxError(LOG_TAG, status);
		} else {
			try {
				ResponseInfo<List<ProductInfo>> response = new ResponseInfo<List<ProductInfo>>();
				TypeToken<ResponseInfo<List<ProductInfo>>> token = new TypeToken<ResponseInfo<List<ProductInfo>>>() {
				};
				response = gson.fromJson(json.toString(), token.getType());
				ResponseStatusInfo responseStatus = response.getResponseStatus();
				List<ProductInfo> listProduct = response.getEntity();
				if (ResponseUtil.checkResponse(responseStatus)) {
					if (listProduct != null && listProduct.size() > 0) {
						// Page 1 goes through LoadList, which rebuilds the adapter; later pages
						// are appended through the existing adapter.
						if(bRefreshList){
							LoadList(listProduct);
						}else{
							RefreshList(listProduct);
						}
						
						showLoadMore(false);
						return ;
					}else{
						// An empty page ends paging, then falls through to step currentPage back.
						bmore = false;
					}
				}else{
					// This error code also ends paging; other errors leave bmore as it was, so a
					// later scroll retries the same page.
					if(responseStatus.getErrorCode() == 300602){
						bmore = false ;
					}
					
					showResponseError(LOG_TAG, responseStatus);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// The page did not arrive, so the next scroll asks for it again.
		currentPage = currentPage - 1;
		showLoadMore(false);
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			switch (id) {
			case btnbackid:
				finish();
				break;
			case btntitleid:
				// The title button and the class button both toggle the picker.
				showgridCategory(!bShowCategory ? true : false);
				break;
			case btnlistclassid:
				showgridCategory(!bShowCategory ? true : false);
				break;
			case btndefaultid:
				// Each sort tab only reloads when the order actually changes, so tapping the
				// active tab does nothing. Default sends OrderBy 0, traffic 1, sales 3 and high
				// praise 4.
				if(orderbyType != ListOrderType.DefaultId){
					orderbyType = ListOrderType.DefaultId;
					setTabText(btndefaultid);
					bRefreshList = true ;
					getProductData();
				}
				break;
			case btnsalesid:
				if(orderbyType != ListOrderType.SalesId){
					orderbyType = ListOrderType.SalesId ;
					setTabText(btnsalesid);
					bRefreshList = true;
					getProductData();
				}
				break;
			case btntrafficid:
				if(orderbyType != ListOrderType.TrafficId ){
					orderbyType = ListOrderType.TrafficId ;
					setTabText(btntrafficid);
					bRefreshList = true;
					getProductData();
				}
				break;
			case btnhighpraiseid:
				if(orderbyType != ListOrderType.HighpraiseId){
					orderbyType = ListOrderType.HighpraiseId;
					setTabText(btnhighpraiseid);
					bRefreshList = true;
					getProductData();
				}
				break;
			case btncardid:
				ToCartActivity();
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * While the picker is open, both product views and the back button are disabled and the
	 * list_alpha overlay is shown.
	 */
	private void showgridCategory(boolean bshow) {
		if (bshow) {
			bShowCategory = true;
			gridCategory.setVisibility(View.VISIBLE);
			gridItem.setEnabled(false);
			listItem.setEnabled(false);
			btnback.setEnabled(false);
			list_alpha.setVisibility(View.VISIBLE);
		} else {
			bShowCategory = false;
			gridCategory.setVisibility(View.GONE);
			gridItem.setEnabled(true);
			listItem.setEnabled(true);
			btnback.setEnabled(true);
			list_alpha.setVisibility(View.GONE);
		}
	}

	/**
	 * @param bdown
	 *            如果为True，显示向下箭头，否则向上箭头。
	 */
	private void setTitleDrawable(boolean bdown) {
		int id = bdown ? R.drawable.arrowdown : R.drawable.arrowup;
		Drawable img = getResources().getDrawable(id);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first.
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		btntitle.setCompoundDrawables(null, null, img, null);
	}

	@Override
	public void showCartCount() {
		try {
			// Zero or a negative count hides the badge.
			if (MyApplication.ShoppingCartCount > 0) {
				viewCartBadge.setText(String.valueOf(MyApplication.ShoppingCartCount));
				viewCartBadge.show();
			} else {
				viewCartBadge.hide();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void showGridItem() {
		try {
			listItem.setVisibility(View.GONE);
			gridItem.setVisibility(View.VISIBLE);
			
			// Rebuilds the grid adapter over the current products list each time the grid is
			// shown.
			tabAdapter = new ListGridAdapter(products,this,true) ;
			gridItem.setAdapter(tabAdapter);		
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	private void LoadList(List<ProductInfo> listProduct){
		// products is the list shared with the adapter from clearList; showList then builds a
		// fresh adapter over it.
		products.addAll(listProduct);
		showList();
		SetlistCount(listProduct.size());
	}
	
	private void RefreshList(List<ProductInfo> listProduct){
		if(bpic){
			for(ProductInfo product : listProduct)
			{
				// addItem appends to the adapter's list, the same object as products, so
				// onItemClick's products.get(position) still matches the tapped row. Each item
				// triggers its own notify.
				picAdapter.addItem(product);
				picAdapter.notifyDataSetChanged();
			}
		}else{
			for(ProductInfo product : listProduct)
			{
				tabAdapter.addItem(product);
				tabAdapter.notifyDataSetChanged();
			}
		}
		SetlistCount(listProduct.size());
	}

	/**
	 * With pageSize 10, a full page adds 10 and a page of 4 adds 4 and sets bmore false. A page
	 * longer than pageSize still counts only pageSize.
	 */
	private void SetlistCount(int size){
		if(size >= pageSize){
			listCount += pageSize;
		}else{
			listCount += size;
			bmore = false;
		}
	}
	
	private void showList() {
		if (bpic)
			showListItem();
		else
			showGridItem();
	}

	private void showListItem() {
		try {
			listItem.setVisibility(View.VISIBLE);
			gridItem.setVisibility(View.GONE);
			picAdapter = new ListPicAdapter(products, this,true);
			listItem.setAdapter(picAdapter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// A tap on the footer row gives a position one past the last product; the exception
			// from get is caught and only printed.
			int ProductSysNo = products.get(position).getSysNo();
			ToItemDetail(ProductSysNo);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private int lastVisibleIndex;
	private int listCount;
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		try {
			// Loads the next page only when scrolling stops with the last adapter row visible and no
			// page is still awaited; lastVisibleIndex comes from onScroll and may include the footer row.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& (bpic ? lastVisibleIndex >= picAdapter.getCount() - 1
							: lastVisibleIndex >= tabAdapter.getCount() - 1)) {
				// Without more pages the footer is just hidden; a non-null productQuery means a
				// page is still awaited, so nothing is sent.
				if(!bmore){
					showLoadMore(false);
				}else if(productQuery == null){
					bRefreshList =false;
					getProductData();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, first row 8 with 5 rows visible gives 12.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Flips bpic and rebuilds the adapter of the other view over the same products, under a
	 * progress bar.
	 */
	private void ChangeListView() {
		showpBar(true, "正在加载，请稍候...");
		bpic = !bpic;
		showList();
		showpBar(false);
	}
}
