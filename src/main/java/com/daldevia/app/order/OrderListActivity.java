/*
 * Shows the logged-in customer's orders for the status in the "OrderStatus" intent extra, loading
 * them ten per page and fetching the next page when scrolling stops at the bottom of the list.
 * Each request names a callback method on Ajax, and that callback parses the JSON with Gson into
 * ResponseInfo and updates lstOrderlistInfo, which is the same list object the adapter renders.
 * Row actions first store their row in clickPosition, and their later replies or activity results
 * read that field rather than a passed position. WeChat pay and share replies come through
 * listeners registered in onCreate and removed in onDestroy.
 */
package com.daldevia.app.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.appeal.OrderAppealActivity;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.app.base.WebViewActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.basic.NetPayRedPaperProcess;
import com.daldevia.model.AddCartReutrnInfo;
import com.daldevia.model.OrderDetailInfo;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.model.util.OrderStatus;
import com.daldevia.model.util.PayType;
import com.daldevia.pay.OnPayErrorListener;
import com.daldevia.pay.OnPaySucessListener;
import com.daldevia.pay.ali.AliPayProcess;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;
import com.daldevia.wxutil.WechatPay;
import com.daldevia.wxutil.WechatShare;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderListActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,
		WechatPay.OnWXPayResponseListener,
		WechatShare.OnWXShareResponseListener {

	private static final String LOG_TAG = OrderListActivity.class.getName();

	private Button btnback;
	private ListView listOrderView;

	private OrderListAdapter orderListAdapter;
	/**
	 * Same list object the adapter holds, so adapter.addItem appends here too; it is replaced
	 * wholesale when page 1 loads.
	 */
	private List<OrderDetailInfo> lstOrderlistInfo;
	/**
	 * Page number sent as CurrentPage, starting at 1; it steps back by one when a reply brings no
	 * rows or fails.
	 */
	private int currentPage;
	private int pageSize;
	/**
	 * Turns false once a page returns fewer than pageSize rows or none, which stops scrolling from
	 * requesting more.
	 */
	private boolean bmore;
	/**
	 * True makes the next load fetch page 1 and replace the list; scrolling sets it false so later
	 * pages are appended.
	 */
	private boolean bRefreshList;

	/**
	 * Index of the last visible list row, footer included, written by onScroll and read when
	 * scrolling stops.
	 */
	private int lastVisibleIndex;
	private Gson gson;
	private String orderStatus;
	/**
	 * Row index of the last row action; callbacks and onActivityResult read it when they run, so a
	 * later action on another row changes which row they update.
	 */
	private int clickPosition;

	private boolean bFeed;
	// A page request is on its way; no other is sent until its reply.
	private boolean bLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
		setContentView(R.layout.activity_orderlist);
		bmore = true;
		bRefreshList = true;
		currentPage = 1;
		pageSize = 10;
		gson = new Gson();
		orderStatus = getIntent().getStringExtra("OrderStatus");
		initView();
		// 获取商户服务器的订单列表信息
		getOrderlist();
		// 支付回调
		WechatPay.setOnWXPayResponseListener(this, this);
		// 分享返回接口页面
		WechatShare.setOnWXShareResponseListener(this, this);
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Request codes that let onActivityResult tell the comment page's result from the pay-type
	 * picker's.
	 */
	private static final int FeedRequestCode = 0;
	private static final int ChangePayTypeRequestCode = 1;
	/**
	 * Coupon helper from the latest creatSoCoupon or shareSoCoupon call; OnWXShareResponse logs
	 * the share on this instance.
	 */
	private NetPayRedPaperProcess process;

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	private void initView() {
		btnback = (Button) findViewById(R.id.orderlist_title_back);
		btnback.setOnClickListener(this);
		listOrderView = (ListView) findViewById(R.id.orderlist_list);
		listOrderView.setOnScrollListener(this);
		initLoadMore();
		// On older Android versions a ListView footer must be added before setAdapter, and
		// initView runs before getOrderlist calls clearList for the first adapter.
		listOrderView.addFooterView(loadMoreView);
	}

	/**
	 * Picks the page to request: a refresh resets to page 1 and swaps in an empty adapter,
	 * otherwise the number moves up by one, e.g. to 2 after page 1 has loaded.
	 */
	private void setCurrentPage() {
		if (bRefreshList) {
			currentPage = 1;
			clearList();
		} else {
			currentPage = currentPage + 1;
		}
	}

	private void clearList() {
		lstOrderlistInfo = new ArrayList<OrderDetailInfo>();
		orderListAdapter = new OrderListAdapter(lstOrderlistInfo,
				OrderListActivity.this);
		listOrderView.setAdapter(orderListAdapter);
	}

	// 获取订单列表
	public void getOrderlist() {
		// The footer shows while the request is on its way; every path through the callback hides
		// it again.
		showLoadMore(true);
		setCurrentPage();
		String url = AjaxUrl.getUrl("getorderfromservice");
		Ajax ajax = new Ajax(this);
		ajax.callback = "getOrderlistCallback";
		List<AjaxModel> params = new ArrayList<AjaxModel>();
		params.add(new AjaxModel("CustomerSysno", String
				.valueOf(MyApplication.LoginCustomer.getSysNo())));
		params.add(new AjaxModel("OrderStatus", orderStatus));
		params.add(new AjaxModel("PageSize", String.valueOf(pageSize)));
		params.add(new AjaxModel("CurrentPage", String.valueOf(currentPage)));
		bLoading = true;
		ajax.ExecutJson(url, params);

	}

	public void getOrderlistCallback(String url, JSONObject json,
			AjaxStatus status) {
		bLoading = false;
		if (status.getCode() == 200 && json != null) {
			try {
				ResponseInfo<List<OrderDetailInfo>> response = new ResponseInfo<List<OrderDetailInfo>>();
				response = gson.fromJson(json.toString(),new TypeToken<ResponseInfo<List<OrderDetailInfo>>>(){}.getType());
				ResponseStatusInfo responseStatus = response
						.getResponseStatus();
				List<OrderDetailInfo> listorder = response.getEntity();
				if (ResponseUtil.checkResponse(responseStatus)) {
					if (listorder != null && listorder.size() > 0) {
						showOrderlist(listorder);
						showLoadMore(false);
						return;
					} else {
						// A good status with an empty page means the server has no more orders.
						bmore = false;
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
		// Reached on every path except a non-empty page, so the footer never stays stuck on
		// failures; the page number steps back, so the next scroll asks for the same page again.
		currentPage = currentPage - 1;
		showLoadMore(false);
	}

	// 显示列表中的数据
	private void showOrderlist(List<OrderDetailInfo> listorder) {
		// When appending, rows go through the adapter into the shared list, and a single notify
		// then redraws the list.
		if (!bRefreshList) {
			for (OrderDetailInfo od : listorder) {
				orderListAdapter.addItem(od);
			}

			orderListAdapter.notifyDataSetChanged();
		} else {
			// For page 1, the received list becomes the shared list under a fresh adapter.
			lstOrderlistInfo = listorder;
			orderListAdapter = new OrderListAdapter(lstOrderlistInfo,
					OrderListActivity.this);
			listOrderView.setAdapter(orderListAdapter);
		}
		// A short page is taken as the last one: with pageSize 10, a reply of 7 rows sets bmore
		// false.
		if (listorder.size() < pageSize) {
			bmore = false;
		}
	}

	// 刷新订单列表
	public void RefreshOrderList(int position, OrderDetailInfo orderDetailInfo) {
		// Copies four fields from the fetched order into the existing row object, so the adapter's
		// list needs no replacement; the status name is not among the copied fields.
		lstOrderlistInfo.get(position).setOrderFromStatus(
				orderDetailInfo.getOrderFromStatus());
		lstOrderlistInfo.get(position).setProductTotalPrice(
				orderDetailInfo.getProductTotalPrice());
		lstOrderlistInfo.get(position).setProductCount(
				orderDetailInfo.getProductCount());
		lstOrderlistInfo.get(position).setOrderFromProducts(
				orderDetailInfo.getOrderFromProducts());
		orderListAdapter.notifyDataSetChanged();
	}

	public void UpdateOrderList(int position, String orderFromStatus) {
		// Sets the row's status code and its display name, which is looked up in
		// OrderStatus.Order_Status.
		lstOrderlistInfo.get(position).setOrderFromStatus(orderFromStatus);
		lstOrderlistInfo.get(position).setOrderStatusName(
				OrderStatus.Order_Status.get(orderFromStatus));
		orderListAdapter.notifyDataSetChanged();
	}

	// 重新刷新一个订单
	public void refreshOrder(int position, boolean bshowpBar) {
		// Fetches one order's latest detail by SOSysNo and merges it into its row through
		// refreshOrderCallback; bshowpBar false lets the refresh after a comment run without a
		// progress bar.
		if (bshowpBar) {
			showpBar(true);
		}
		clickPosition = position;
		String url = AjaxUrl.getUrl("orderfromdetailservice");
		Ajax ajax = new Ajax(this);
		ajax.callback = "refreshOrderCallback";
		List<AjaxModel> params = new ArrayList<AjaxModel>();
		params.add(new AjaxModel("CustomerSysno", String
				.valueOf(MyApplication.LoginCustomer.getSysNo())));
		params.add(new AjaxModel("SOSysNo", lstOrderlistInfo
				.get(clickPosition).getSOSysNo()));
		ajax.ExecutJson(url, params, OrderListActivity.this);
	}

	public void refreshOrderCallback(String url, JSONObject json,
			AjaxStatus status) {
		if (status.getCode() == 200 && json != null) {
			try {
				ResponseInfo<OrderDetailInfo> response = new ResponseInfo<OrderDetailInfo>();
				response = gson.fromJson(json.toString(),new TypeToken<ResponseInfo<OrderDetailInfo>>(){}.getType());
						
			
				ResponseStatusInfo responseStatus = response
						.getResponseStatus();
				OrderDetailInfo orderDetailInfo = response
						.getEntity();
				if (ResponseUtil.checkResponse(responseStatus)) {
					if (orderDetailInfo != null) {
						// Uses clickPosition as it stands when the reply arrives, not the position
						// refreshOrder was given.
						RefreshOrderList(clickPosition, orderDetailInfo);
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
		// The progress bar is hidden on every path, even when this refresh never showed it.
		showpBar(false);
	}

	// 重新购买
	public void repeatBuy(int position) {
		// Asks the server to put the order's products back into the cart for the current store.
		showpBar(true);
		clickPosition = position;
		String url = AjaxUrl.getUrl("addcartfromsoservice");
		Ajax ajax = new Ajax(this);
		ajax.callback = "repeatBuyCallback";
		List<AjaxModel> params = new ArrayList<AjaxModel>();
		params.add(new AjaxModel("CustomerSysno", String
				.valueOf(MyApplication.LoginCustomer.getSysNo())));
		params.add(new AjaxModel("SOSysNo", lstOrderlistInfo
				.get(clickPosition).getSOSysNo()));
		params.add(new AjaxModel("StoreSysno", String
				.valueOf(MyApplication.CustomerStore.getSysNo())));
		ajax.ExecutPostJson(url, params, this);
	}

	public void repeatBuyCallback(String url, JSONObject json, AjaxStatus status) {
		if (status.getCode() == 200 && json != null) {
			try {
				ResponseInfo<AddCartReutrnInfo> response = new ResponseInfo<AddCartReutrnInfo>();
				response = gson.fromJson(json.toString(),new TypeToken<ResponseInfo<AddCartReutrnInfo>>(){}.getType());
				
				ResponseStatusInfo responseStatus = response
						.getResponseStatus();
				AddCartReutrnInfo returnInfo = response.getEntity();
				if (ResponseUtil.checkResponse(responseStatus)) {
					// Success is announced only when at least one item was added; ProductCount
					// then becomes the app-wide cart count.
					if (returnInfo.getAddCount() > 0
							&& returnInfo.getProductCount() > 0) {
						Toast.makeText(OrderListActivity.this, "重新加入购物车成功",
								Toast.LENGTH_SHORT).show();
						MyApplication.ShoppingCartCount = returnInfo
								.getProductCount();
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
		showpBar(false);
	}

	// 切换支付方式
	public void changePayType(int position) {
		// Opens the pay-type picker preset to the order's current pay type and ship type; the
		// choice comes back in onActivityResult.
		clickPosition = position;
		Intent it = new Intent(OrderListActivity.this, PayTypeActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("selectSysNo", lstOrderlistInfo.get(clickPosition)
				.getPayType());
		mBundle.putString("ShipTypeSysNo",
				String.valueOf(lstOrderlistInfo.get(clickPosition).getShipType()));
		it.putExtras(mBundle);
		startActivityForResult(it, ChangePayTypeRequestCode);
	}

	/**
	 * Pay type chosen in the picker, read by both changePayTypeInfo and its callback.
	 */
	private String targetPayTypeSysNo;

	public void changePayTypeInfo() {
		// Sends the order's current and chosen pay types, so clickPosition and targetPayTypeSysNo
		// must be set first, as onActivityResult does.
		showpBar(true);
		String url = AjaxUrl.getUrl("changepaytypeservice");
		Ajax ajax = new Ajax(this);
		ajax.callback = "changePayTypeCallback";
		List<AjaxModel> params = new ArrayList<AjaxModel>();
		params.add(new AjaxModel("CustomerSysNo", String
				.valueOf(MyApplication.LoginCustomer.getSysNo())));
		params.add(new AjaxModel("OrderSysNo", lstOrderlistInfo.get(
				clickPosition).getSOSysNo()));
		params.add(new AjaxModel("SourcePayTypeSysNo", String
				.valueOf(lstOrderlistInfo.get(clickPosition).getPayType())));
		params.add(new AjaxModel("TargetPayTypeSysNo", targetPayTypeSysNo));
		ajax.ExecutPostJson(url, params, this);
	}

	public void changePayTypeCallback(String url, JSONObject json,
			AjaxStatus status) {
		if (status.getCode() == 200 && json != null) {
			try {
				ResponseInfo<AddCartReutrnInfo> response = new ResponseInfo<AddCartReutrnInfo>();
				response = gson.fromJson(json.toString(),new TypeToken<ResponseInfo<AddCartReutrnInfo>>(){}.getType());
				
				
				ResponseStatusInfo responseStatus = response
						.getResponseStatus();
				AddCartReutrnInfo entity = response.getEntity();
				if (ResponseUtil.checkResponse(responseStatus)) {
					Toast.makeText(OrderListActivity.this, "修改支付方式成功",
							Toast.LENGTH_SHORT).show();
					// The local row takes the new pay type only after the server accepts it.
					lstOrderlistInfo.get(clickPosition).setPayType(
							targetPayTypeSysNo);
					// 如果要修改取出订单，则刷新订单列表
					if (targetPayTypeSysNo.equals(PayType.CashOnDelivery)) {
						// Cash on delivery moves the row straight to WaitingOutStock without
						// refetching the order.
						UpdateOrderList(clickPosition, OrderStatus.WaitingOutStock);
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
		showpBar(false);
	}

	// 进入用户申请页面
	public void customerAppeal(int position) {
		clickPosition = position;
		OrderDetailInfo orderInfo = lstOrderlistInfo.get(clickPosition);
		Intent it = new Intent(OrderListActivity.this,
				OrderAppealActivity.class);
		it.putExtra("SOSysNo", orderInfo.getSOSysNo());
		startActivity(it);
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			switch (id) {
			case R.id.orderlist_title_back:
				finish();
				break;
			default:
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		try {
			// The adapter count leaves out the footer: with 10 rows, a first visible index of 4
			// and 7 visible views give lastVisibleIndex 10, which is at least 9, so a load can
			// start.
			int listCount = orderListAdapter.getCount();
			// Loads the next page only when scrolling stops with the last visible index at or past
			// the final adapter row and no page is on its way; the footer view is included in that index.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& lastVisibleIndex >= listCount - 1) {
				if (!bmore) {
					// With no more pages, the footer is only hidden.
					showLoadMore(false);
				} else if (!bLoading) {
					bRefreshList = false;
					getOrderlist();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	// 跳转到评论
	public void toFeed(int position) {
		clickPosition = position;
		Intent it = new Intent(this, WebViewActivity.class);
		String url = AjaxUrl.getWebUrl("orderscommentsservice",
				"&sessionId=" + MyApplication.LoginCustomer.getSessionID() + "&sysno="
						+ lstOrderlistInfo.get(clickPosition).getSOSysNo()
						+ "&fromapp=1");
		it.putExtra("Url", url);
		it.putExtra("Title", "商品评论");
		it.putExtra("Type", "Feed");
		// A RESULT_OK from this page makes onActivityResult refetch the order.
		startActivityForResult(it, FeedRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 刷新订单列表，更新订单的商品信息
		if (resultCode == RESULT_OK && requestCode == FeedRequestCode) {
			// Refetches the commented order without showing a progress bar.
			refreshOrder(clickPosition, false);
		}
		if (resultCode == RESULT_OK && requestCode == ChangePayTypeRequestCode) {
			String selectSysNo = data.getStringExtra("selectSysNo");
			// Only a pay type that differs from the current one triggers a server change; picking
			// the same one does nothing.
			if (!selectSysNo.equals(lstOrderlistInfo.get(clickPosition)
					.getPayType())) {
				targetPayTypeSysNo = selectSysNo;
				changePayTypeInfo();
			}

		}
	}

	public void toPay(int position) {
		// Starts payment according to the row's pay type; only Alipay and WeChat are handled, and
		// any other type does nothing.
		clickPosition = position;
		String payType = lstOrderlistInfo.get(clickPosition).getPayType();

		if (payType.equals(PayType.zhifubao)) {
			// 支付宝
			toGetAliPayData();

		}
		if (payType.equals(PayType.weixin)) {
			// 微信
			toGetWXPayData();
		}
	}

	// 到服务器端获取支付宝支付的数据
	private void toGetAliPayData() {
		getAliPayData(lstOrderlistInfo.get(clickPosition).getSOSysNo());
	}

	// 支付宝付款回调
	@Override
	public void toAliPay(String signString) {

		// Runs the Alipay flow with the signed string it receives; an exception while setting it
		// up shows a toast that asks for another pay method.
		try {
			AliPayProcess pay = new AliPayProcess(this, signString);
			pay.setOnPaySucessListener(new OnPaySucessListener() {

				@Override
				public void OnPaySucess(String strResult) {
					try {
						// After payment the row is marked with status "1", the payment is reported
						// with the order's SOID, and then the red-packet coupon is created.
						// 刷新订单列表中已取现的一个订单
						UpdateOrderList(clickPosition, "1");
						
						String soId = lstOrderlistInfo.get(clickPosition).getSOID();
					
						reportPaySuccess(strResult,soId);
						//红包
						creatSoCoupon();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			pay.setOnPayErrorListener(new OnPayErrorListener() {

				@Override
				public void OnPayError(String error) {

				}
			});
			pay.PayProcess();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(OrderListActivity.this, "支付宝出现异常，请您改用其他支付方式",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 到服务器获取微信支付的数据
	private void toGetWXPayData() {
		getWXPayData(lstOrderlistInfo.get(clickPosition).getSOSysNo());

	}

	@Override
	public void OnWXPayResponse() {
		try {
			// WeChat success updates the row and creates the coupon, but unlike the Alipay path it
			// makes no payment report.
			// 刷新订单列表中已取现的一个订单
			UpdateOrderList(clickPosition, "1");
			//红包
			creatSoCoupon();
			
		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	// 商品写入红包
	private void creatSoCoupon() {
		// Each call builds a new helper and keeps it in process, so a later share callback logs on
		// that helper.
		process = new NetPayRedPaperProcess(this);
		process.createSoCoupon(lstOrderlistInfo.get(clickPosition).getSOSysNo());
	}

	// 支付完成之后给用户分享红包
	public void shareSoCoupon(int position) {
		process = new NetPayRedPaperProcess(this);
		// Uses the passed position, not clickPosition, and the coupon info already stored on that
		// row.
		process.share(lstOrderlistInfo.get(position).getSoCouponInfo());
	}

	@Override
	public void OnWXShareResponse() {
		try {
			process.shareLog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pay and share listeners set in onCreate, so they no longer call back into
		// this finished activity.
		WechatPay.unset(this);
		WechatShare.unset(this);
	}

}
