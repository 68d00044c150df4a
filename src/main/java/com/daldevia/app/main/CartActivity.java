/*
 * Shows the signed-in customer's shopping cart for the current store and keeps it in step with the
 * server. Each visit reloads the cart in onResume, and every cart change sends its own request:
 * quantity, delete, single select, select-all and batch delete. All of them name
 * getShoppingCartCallback as the reply handler, so each reply redraws the whole cart from the
 * server's data. The flags bLoad and bselect record which kind of request is pending, so a failed
 * reply is handled in the right way. Checkout gathers the selected item ids and sends them to the
 * settlement service. payOrderCallback then opens the order confirmation screen.
 */
package com.daldevia.app.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.app.order.OrderConfirmActivity;
import com.daldevia.basic.CheckLogin;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.CartDataDTO;
import com.daldevia.model.CartItemInfo;
import com.daldevia.model.OrderConfirmInfo;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.usercontrol.ScrollListviewDelete;
import com.daldevia.userinterface.ICartItemNumChange;
import com.daldevia.userinterface.ICartItemSelect;
import com.daldevia.util.ConvertUtil;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CartActivity extends BaseActivity implements View.OnClickListener {
	private static final String LOG_TAG = CartActivity.class.getName();

	private ScrollListviewDelete listview;
	/**
	 * Index of the first visible row, updated on every scroll, so a rebuilt list can return to the
	 * same place.
	 */
	private int listPos;
	private TextView txtitemCount;
	private TextView txttotalprice;
	private TextView txtfreight;
	private TextView txtTransFeeTips;
	private ImageButton btnhome;
	private ImageButton imgbtncartorder;
	private ImageButton btnscannner;
	private CheckBox chkall;
	/**
	 * Last cart returned by a successful reply. Its product list is kept in items, which the
	 * selection and delete logic read.
	 */
	private CartDataDTO cartinfo;
	private List<CartItemInfo> items;
	private CartAdapter cartAdapter;
	private TextView txtfreeshipping;
	private RelativeLayout cartlistLayout;
	private RelativeLayout cartemptyLayout;
	/**
	 * Pixel offset of the first visible row's top edge, captured when scrolling stops and used
	 * with listPos in showListView.
	 */
	private int offSetY;
	private Button btndel;
	private Gson gson;
	/**
	 * Comma-joined ids of the selected items, built by getSelectId with a trailing comma, for
	 * example "A,C,". Batch delete sends it as is. toPay strips the last comma before checkout.
	 */
	private String shoppingCartItemIds;
	/**
	 * True only while the plain cart load from getCartData is pending. Every update request clears
	 * it, so a failed update leaves the current list on screen instead of switching to the empty
	 * view.
	 */
	private boolean bLoad;
	/**
	 * True after a select or select-all request, so the callback can rebuild the list on failure.
	 * It is cleared at the end of every cart callback.
	 */
	private boolean bselect;

	AbsListView.OnScrollListener   myListener=new   AbsListView.OnScrollListener()   {  
		   
        @Override  
        public   void   onScrollStateChanged(AbsListView  view,  int   scrollState)  {  
           // Calls the adapter's static ItemDeleteReset each time the list leaves the idle state.
           if(scrollState!=AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
        	   CartAdapter.ItemDeleteReset();
           }
           if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ){
        	   ViewGroup c = (ViewGroup) listview.getChildAt(0);
        	   offSetY = c.getTop();
           }
        }     
        @Override  
        public   void   onScroll(AbsListView  view,  int   firstVisibleItem,  
              int   visibleItemCount,  int   totalItemCount)  {  
           // Runs on every scroll callback, so listPos always holds the latest first visible
           // index.
           listPos = firstVisibleItem;
        }           
  };  
	/**
	 * These view ids are kept as compile-time constants because onClick uses them as switch case
	 * labels.
	 */
	private static final int btndelid = R.id.cart_btn_del;
	private static final int btnscannnerid = R.id.cart_scanner_button;	
	private static final int chkallid = R.id.cart_chk_chkall;	
	private static final int btnhomeid = R.id.cart_btn_home;	
	private static final int imgbtncartorderid = R.id.cart_imgbtn_order;	
	private static final int txtitemCountid = R.id.cart_itemcount_text;
	private static final int txttotalpriceid = R.id.cart_bottom_price;
	private static final int txtfreightid = R.id.cart_bottom_freight;
	private static final int cartlistview = R.id.cart_listview;	
	private static final int txtfreeshippingid = R.id.cart_freeShippingInfo_text;		

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);	
		try{
			setContentView(R.layout.activity_cart);

			gson = new Gson();
			initView();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// Reloading on every resume picks up cart changes made on other screens before the list is
		// shown again.
		getCartData();
		super.onResume();
	}

	private void initView(){
		cartlistLayout = (RelativeLayout) findViewById(R.id.cart_list_layout);
		cartemptyLayout = (RelativeLayout) findViewById(R.id.cart_list_layoutempty);
		btndel = (Button) findViewById(btndelid);
		btndel.setOnClickListener(this);	
		btnscannner = (ImageButton) findViewById(btnscannnerid);
		btnscannner.setOnClickListener(this);
		chkall = (CheckBox) findViewById(chkallid);
		chkall.setOnClickListener(this);	
		btnhome = (ImageButton) findViewById(btnhomeid);
		btnhome.setOnClickListener(this);
		imgbtncartorder = (ImageButton) findViewById(imgbtncartorderid);
		imgbtncartorder.setOnClickListener(this);
		txtitemCount = (TextView) findViewById(txtitemCountid);
		txtfreeshipping = (TextView) findViewById(txtfreeshippingid);
		txttotalprice = (TextView) findViewById(txttotalpriceid);		
		txtfreight = (TextView) findViewById(txtfreightid);	
		txtTransFeeTips = (TextView) findViewById(R.id.cart_list_transfeetips);
		listview = (ScrollListviewDelete) findViewById(cartlistview);

		listview.setOnScrollListener(myListener);
		DeleteByItemLongClick();
	}
	
	/**
	 * 购物车删除之按下购物车条目显示确认删除
	 */
	private void DeleteByItemLongClick(){
		// A long press asks for confirmation, then removes the item by sending it through the
		// quantity update with a quantity of 0.
		listview.setOnItemLongClickListener(new ScrollListviewDelete.ItemLongClickListener() {			
			@Override
			public void onItemLongClick(final int position) {
				 try{
					 
					 new AlertDialog.Builder(CartActivity.this).setTitle("购物车删除")   
					 .setMessage("确定需要删除此商品吗？")   
					 .setPositiveButton("确定", new DialogInterface.OnClickListener() {   
					      @Override   
					     public void onClick(DialogInterface dialog, int which) {   
								itemNumChange(items.get(position).getId(), 0);
					     } 
					 }) .setNegativeButton("取消", null)
					 .show(); 
				 }catch(Exception e){
					 e.printStackTrace();
				 }
			}
		});
	}
	
	private void getCartData(){
		try{
			// Marks this as the plain load, so a failed reply falls back to the empty-cart view.
			bLoad = true;
			String url = AjaxUrl.getUrl("getshoppingcartservice");
			Ajax ajax = new Ajax(this);
			ajax.callback = "getShoppingCartCallback";
			List<AjaxModel> params = new ArrayList<AjaxModel>();
			params.add(new AjaxModel("CustomerSysno", String.valueOf(MyApplication.LoginCustomer.getSysNo())));
			params.add(new AjaxModel("StoreSysNo", String.valueOf(MyApplication.CustomerStore.getSysNo())));
			ajax.ExecutJson(url, params);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void getShoppingCartCallback(String url, JSONObject json, AjaxStatus status){
		// Only an HTTP 200 with a JSON body is parsed. Anything else goes to ajaxError in the else
		// branch.
		if(status.getCode()== 200 && json != null){
			try{
				ResponseInfo<CartDataDTO> response = new ResponseInfo<CartDataDTO>();
				// The TypeToken keeps the generic entity type, so Gson fills the entity as a
				// CartDataDTO.
				response = gson.fromJson(json.toString(), new TypeToken<ResponseInfo<CartDataDTO>>(){}.getType());
				ResponseStatusInfo responseStatus = response.getResponseStatus();
				cartinfo = response.getEntity();
				// Only an accepted status with a non-null cart redraws the screen and returns
				// early. Every other path falls through to the shared cleanup at the end.
				if(ResponseUtil.checkResponse(responseStatus)){
					if(cartinfo != null){
						showCartInfo();
						showpBar(false);
						bselect = false;
						return;
					}
				}else{
					showResponseError(LOG_TAG, responseStatus);
					// Rebuilding the adapter from items, which still holds the last server state,
					// puts back the checkboxes the user had just changed.
					if(bselect){
						showListView();
						setCheckAllAndToOrder();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			ajaxError(LOG_TAG, status);
			// A select or select-all update that does not reach the server is reverted the same way.
			if(bselect){
				showListView();
				setCheckAllAndToOrder();
			}
		}
		// Reached by every path except a successful redraw: HTTP failure, a rejected status, a
		// null entity or a parse exception.
		showpBar(false);
		bselect = false;
		if(bLoad){
			showEmpty();
		}
	}

	private void showCartInfo(){
		// A cart with a null or empty product list goes to the empty view, even when the request
		// succeeded.
		if(cartinfo.getProducts() != null && cartinfo.getProducts().size() > 0){
			cartlistLayout.setVisibility(View.VISIBLE);
			cartemptyLayout.setVisibility(View.GONE);					
			txtitemCount.setText(String.valueOf(cartinfo.getProductCount()));
			// The server price goes through ConvertUtil.getPrice and is shown with two decimals,
			// for example 12.5 becomes "￥12.50".
			double price = ConvertUtil.getPrice(cartinfo.getProductTotalPrice());
			txttotalprice.setText(String.format("￥%.2f",price));
			if(cartinfo.getProducts() != null){
				items = cartinfo.getProducts();
			}else{
				items = new ArrayList<CartItemInfo>();
			}
			showTransFee();
			// Stores the server's product count in the app-wide counter before showCartCount
			// refreshes the badge.
			MyApplication.ShoppingCartCount = cartinfo.getProductCount();
			showCartCount();
			showListView();
			setCheckAllAndToOrder();
		}else{
			showEmpty();
		}
	}
	
	private void showTransFee(){
		// The shipping-fee tip is shown only when the server sends fee info whose tip text is
		// non-null and non-empty. Otherwise the view is hidden.
		if(cartinfo.getTransFeeInfo() != null && cartinfo.getTransFeeInfo().getTransFeeTips() != null && cartinfo.getTransFeeInfo().getTransFeeTips().length() > 0 ){
			txtTransFeeTips.setText(cartinfo.getTransFeeInfo().getTransFeeTips());
			txtTransFeeTips.setVisibility(View.VISIBLE);
		}else{
			txtTransFeeTips.setVisibility(View.GONE);
		}
	}

	private void showEmpty(){
		cartlistLayout.setVisibility(View.GONE);
		cartemptyLayout.setVisibility(View.VISIBLE);
		txtTransFeeTips.setVisibility(View.GONE);
		// An empty cart also resets the app-wide cart count to 0.
		MyApplication.ShoppingCartCount = 0;
		showCartCount();
	}
	
	private void InitDelete(){
	}
	
	private void setCheckAllAndToOrder(){
		if(items != null && items.size() > 0){
			for (CartItemInfo cartItemInfo : items){
				// A ShoppingCartTypeId of 1 means selected (setSelectParams sends 1 for checked).
				// One unselected item leaves select-all unchecked, and so does an empty or null
				// list.
				if(cartItemInfo.getShoppingCartTypeId() != 1){
					chkall.setChecked(false);
					return;
				}
			}
			chkall.setChecked(true);
		}else{
			chkall.setChecked(false);
		}
	}

	private void showListView() {
		if(items != null && items.size() != 0){	
			// A new adapter is built and its listeners set up again on every redraw, because each
			// reply replaces items.
			cartAdapter = new CartAdapter(items,this);
			listview.setAdapter(cartAdapter);	
			cartAdapterListener();
			// Restores the scroll position saved by myListener, which setting a new adapter would
			// otherwise lose.
			listview.setSelectionFromTop(listPos, offSetY);	
		}
	}

	private void cartAdapterListener(){
		// Quantity and selection changes made in the rows are passed to this activity, which sends
		// them to the server.
		cartAdapter.setOnCartItemNumChange(new ICartItemNumChange() {			
			@Override
			public void onCartItemNumChange(String shoppingCartItemId, double num) {
				itemNumChange(shoppingCartItemId, num);
			}
		});
		cartAdapter.setOnCartItemSelect(new ICartItemSelect() {			
			@Override
			public void onCartItemSelect(String shoppingCartItemId, double num, boolean isChecked) {
				itemSelectChange(shoppingCartItemId, num, isChecked);
			}
		});
	}

	/**
	 * Common parameters for single-item updates: customer, store, cart item id and the new
	 * quantity as text.
	 */
	private void setUpdateParams(List<AjaxModel> params,String shoppingCartItemId, double num){
		params.add(new AjaxModel("CustomerSysno", String.valueOf(MyApplication.LoginCustomer.getSysNo())));
		params.add(new AjaxModel("StoreSysNo", String.valueOf(MyApplication.CustomerStore.getSysNo())));
		params.add(new AjaxModel("ShoppingCartId",shoppingCartItemId));			
		params.add(new AjaxModel("Num", String.valueOf(num)));
	}

	/**
	 * Maps the checkbox state to the server flag: 1 when checked, 0 when not.
	 */
	private void setSelectParams(List<AjaxModel> params, boolean isChecked){
		if(isChecked){
			params.add(new AjaxModel("ShoppingCartTypeId",String.valueOf(1)));
		}else{
			params.add(new AjaxModel("ShoppingCartTypeId",String.valueOf(0)));
		}
	}

	public void itemNumChange(String shoppingCartItemId, double num){
		try{
			// Clearing bLoad keeps a failed update from hiding the list behind the empty view.
			bLoad = false;
			showpBar(true);
			String url = AjaxUrl.getUrl("updateshoppingcartservice");
			Ajax ajax = new Ajax(this);
			ajax.callback = "getShoppingCartCallback";		 
			List<AjaxModel> params = new ArrayList<AjaxModel>();
			setUpdateParams(params, shoppingCartItemId, num);
			ajax.ExecutPostJson(url, params);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void itemSelectChange(String shoppingCartItemId, double num, boolean isChecked){
		try{
			bLoad = false;
			showpBar(true);
			String url = AjaxUrl.getUrl("updatecheckcartservice");
			Ajax ajax = new Ajax(this);
			ajax.callback = "getShoppingCartCallback";		 
			List<AjaxModel> params = new ArrayList<AjaxModel>();
			setUpdateParams(params, shoppingCartItemId, num);
			setSelectParams(params, isChecked);
			ajax.ExecutPostJson(url, params);
			// Set after the request has started, so the callback reverts the checkboxes if the
			// select fails.
			bselect = true;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void selectAll(){
		bLoad = false;
		showpBar(true);
		// Android toggles a CheckBox before its click listener runs, so this reads the new state
		// the user wants for all items.
		boolean isChecked = chkall.isChecked();
		String url = AjaxUrl.getUrl("updateallcheckservice");
		Ajax ajax = new Ajax(this);
		ajax.callback = "getShoppingCartCallback";		 
		List<AjaxModel> params = new ArrayList<AjaxModel>();
		params.add(new AjaxModel("CustomerSysno", String.valueOf(MyApplication.LoginCustomer.getSysNo())));
		params.add(new AjaxModel("StoreSysNo", String.valueOf(MyApplication.CustomerStore.getSysNo())));
		setSelectParams(params, isChecked);
		ajax.ExecutPostJson(url, params);
		bselect = true;
	}
	
	@Override
	public void onClick(View v) {
		try{
			int id = v.getId();
			switch(id){
			case btnhomeid:
				toHome();
				break;
			case btnscannnerid:
				toScanner(CartActivity.class.getName());

				break;   
			case btndelid: 
				deleteSelect();
				break;
			case imgbtncartorderid:
				toPay();
				break;	
			case chkallid:
				selectAll();
				break;
			default:
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void deleteSelect(){
		getSelectId();
		// Nothing is deleted when no item is selected. The user gets a toast instead.
		if(shoppingCartItemIds != null && !shoppingCartItemIds.trim().equals("")){
			
			new AlertDialog.Builder(CartActivity.this).setTitle("购物车删除")   
			.setMessage("确定需要删除选中商品吗？")   
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {   
			     @Override   
			    public void onClick(DialogInterface dialog, int which) {   
						cartBatchDelete();
			    } 
			}) .setNegativeButton("取消", null)
			.show(); 
			
		}else{
			Toast.makeText(this, "请选择需要删除的商品", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private void cartBatchDelete(){
		bLoad = false;
		showpBar(true);
		String url = AjaxUrl.getUrl("cartbatchdeleteservice");
		Ajax ajax = new Ajax(this);
		ajax.callback = "getShoppingCartCallback";	
		List<AjaxModel> params = new ArrayList<AjaxModel>();
		// The id list is sent with its trailing comma, as getSelectId built it.
		params.add(new AjaxModel("ShoppingCartItemIds",shoppingCartItemIds));
		params.add(new AjaxModel("StoreSysNo",String.valueOf(MyApplication.CustomerStore.getSysNo())));
		params.add(new AjaxModel("CustomerSysNo",String.valueOf(MyApplication.LoginCustomer.getSysNo())));
		ajax.ExecutPostJson(url, params);
	}
	
	@Override
	protected void onActivityResult(int rqCode, int rsCode, Intent data) {
		// Only a successful result for request code 11 is passed on. Its "result" extra goes to
		// ScannerResult.
		if (rqCode == 11 && rsCode == RESULT_OK) {
			String result = data.getStringExtra("result");
			ScannerResult(result);
		}
	}

	/**
	 * Checkout runs only when CheckLogin.checkLogin passes. Otherwise nothing happens here.
	 */
	private void toPay() {		
		if (CheckLogin.checkLogin(this)){
			getSelectId();
			if(shoppingCartItemIds != null && !shoppingCartItemIds.trim().equals("")){
				// Removes the trailing comma, for example "A,C," becomes "A,C". This also changes
				// the field that toOrderConfirm later passes on.
				shoppingCartItemIds = shoppingCartItemIds.substring(0, shoppingCartItemIds.length()-1);
				payOrder();
			}else{
				Toast.makeText(this, "请选择购物车商品", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Rebuilds the id list from items on every call, so it always matches the latest server state.
	 */
	private void getSelectId(){
		shoppingCartItemIds = "";
		for (CartItemInfo cartItemInfo : items){
			if(cartItemInfo.getShoppingCartTypeId() == 1){
				shoppingCartItemIds += cartItemInfo.getId() + ",";
			}
		}
	}
	
	private void toHome() {
		showMain(HomeActivity.class);
	}
	
	private void toOrderConfirm(){
		Intent intent = new Intent(this,OrderConfirmActivity.class);
		intent.putExtra("shoppingCartItemIds", shoppingCartItemIds);
		startActivity(intent);
	}
	
	/**
	 * Passes the settlement result as a Serializable, together with the trimmed id list, to the
	 * confirmation screen.
	 */
	private void toOrderConfirm(OrderConfirmInfo orderInfo){
		Intent intent = new Intent(this,OrderConfirmActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("OrderInfo", orderInfo);
		mBundle.putString("shoppingCartItemIds", shoppingCartItemIds);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	private void payOrder(){
		showpBar(true);
		String url = AjaxUrl.getUrl("settlementservice");
		Ajax ajax = new Ajax(this);
		// The settlement reply has its own handler, so it never redraws the cart.
		ajax.callback = "payOrderCallback";	
		List<AjaxModel> params = new ArrayList<AjaxModel>();
		params.add(new AjaxModel("ShoppingCartItemIds",shoppingCartItemIds));
		params.add(new AjaxModel("StoreSysno",String.valueOf(MyApplication.CustomerStore.getSysNo())));
		params.add(new AjaxModel("CustomerSysNo",String.valueOf(MyApplication.LoginCustomer.getSysNo())));
		ajax.ExecutJson(url, params);
	}

	public void payOrderCallback(String url, JSONObject json, AjaxStatus status){
		if(status.getCode() == 200 && json != null){
			try{
				ResponseInfo<OrderConfirmInfo> response = new ResponseInfo<OrderConfirmInfo>();
				response = gson.fromJson(json.toString(), new TypeToken<ResponseInfo<OrderConfirmInfo>>(){}.getType());
				ResponseStatusInfo responseStatus = response.getResponseStatus();
				OrderConfirmInfo order = response.getEntity();
				// An accepted status with a non-null order opens the confirmation screen. Every
				// other path only clears the progress bar below.
				if(ResponseUtil.checkResponse(responseStatus)){
					if(order != null){
						toOrderConfirm(order);
						showpBar(false);
						return;
					}
				}else{
					showResponseError(LOG_TAG, responseStatus);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			ajaxError(LOG_TAG, status);
		}
		showpBar(false);
	}
}
