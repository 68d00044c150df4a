/*
 * Shows the details of one order. onCreate reads the order number from the launching intent, binds
 * the buttons and views, then posts the customer and order numbers to the order-detail service.
 * The Ajax helper answers through getOrderDetailCallback, which parses the JSON with Gson into a
 * ResponseInfo wrapper and, on a good status, fills the views through showDetail.
 * OrderDetailAdapter shows the products, and the list is stretched to its full height; tapping a
 * row opens the item page. The two call buttons dial the numbers already shown in their text
 * views, so they rely on showDetail having run.
 */
package com.daldevia.app.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.app.item.ItemDetailActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.CartItemInfo;
import com.daldevia.model.DeliveryUserDTO;
import com.daldevia.model.OrderDetailInfo;
import com.daldevia.model.ReceiveInfo;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.Store;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.model.util.PayType;
import com.daldevia.model.util.ShipType;
import com.daldevia.util.ConvertUtil;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * The view ids are static final constants so that onClick can use them as switch case labels.
	 */
	private static final int btnbackid = R.id.orderdetial_title_back;
	private static final int btncalldilveryid = R.id.orderdetial_deliveryusercall;
	private static final int btncallstoreid = R.id.orderdetial_storecall;
	private static final String LOG_TAG = OrderDetailActivity.class.getName();
	private Gson gson;
	private Button btnback;
	private OrderDetailInfo orderDetailInfo;
	private List<CartItemInfo> products;
	private ListView detialView;
	private ImageButton btncalldilvery;
	private ImageButton btncallstore;
	private OrderDetailAdapter orderDetailAdapter;
	private String soSysNo;
	private TextView txtStatus;
	private TextView txtUserName;
	private TextView txtUserTel;
	private TextView txtAddress;
	private TextView txtDeliveryUserName;
	private TextView txtDeliveryUserTel;
	private TextView txtOrderId;
	private TextView txtOrderTime;
	private TextView txtOrderPay;
	private TextView txtAmount;
	private TextView txtAmount2;
	private TextView txtAmount3;
	private TextView txtAmountmemo;
	private TextView txtOrderShip;
	private TextView txtOrderMeom;
	private TextView txtStoreName;
	private TextView txtStoreTel;
	private TextView txtStoreAddress;
	private RelativeLayout layoutDeliveryUser;
	private LinearLayout layoutMemo;
	private TextView txtAddresstitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_orderdetail);
			gson = new Gson();
			Intent intent = getIntent();
			// The order number arrives as a string extra under "SOSysNo". It is later sent to the
			// service and handed to the adapter.
			soSysNo = intent.getStringExtra("SOSysNo");
			// Both init methods must run before getOrderDetail, because the callback writes into
			// the fields they assign.
			initButton();
			initView();
			getOrderDetail();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化按钮
	 */
	private void initButton() {
		btnback = (Button) this.findViewById(btnbackid);
		btnback.setOnClickListener(this);
		btncalldilvery = (ImageButton) this.findViewById(btncalldilveryid);
		btncalldilvery.setOnClickListener(this);
		btncallstore = (ImageButton) this.findViewById(btncallstoreid);
		btncallstore.setOnClickListener(this);
	}

	private void initView() {
		detialView = (ListView) this.findViewById(R.id.orderdetial_listdetail);
		detialView.setOnItemClickListener(this);

		txtStatus = (TextView) this.findViewById(R.id.orderdetial_orderstatus);

		// 收货地址
		txtAddresstitle = (TextView) this.findViewById(R.id.orderdetial_address_text);
		txtUserName = (TextView) this.findViewById(R.id.orderdetial_username);
		txtUserTel = (TextView) this.findViewById(R.id.orderdetial_usertel);
		txtAddress = (TextView) this.findViewById(R.id.orderdetial_address);

		// 订单信息
		txtOrderId = (TextView) this.findViewById(R.id.orderdetial_orderid);
		txtOrderTime = (TextView) this.findViewById(R.id.orderdetial_ordertime);
		txtOrderPay = (TextView) this.findViewById(R.id.orderdetial_orderpay);
		txtAmount = (TextView) this.findViewById(R.id.orderdetial_orderamount);
		txtAmount2 = (TextView) this.findViewById(R.id.orderdetial_orderamount2);
		txtAmount3 = (TextView) this.findViewById(R.id.orderdetial_orderamount3);
		txtAmountmemo = (TextView) this.findViewById(R.id.orderdetial_orderamountmemo);
		txtOrderShip = (TextView) this.findViewById(R.id.orderdetial_ordership);
		txtOrderMeom = (TextView) this.findViewById(R.id.orderdetial_ordermemo);

		// 门店信息
		txtStoreName = (TextView) this.findViewById(R.id.orderdetial_storename);
		txtStoreTel = (TextView) this.findViewById(R.id.orderdetial_storetel);
		txtStoreAddress = (TextView) this.findViewById(R.id.orderdetial_storeaddress);

		// 配送人员
		layoutDeliveryUser = (RelativeLayout) this.findViewById(R.id.orderdetial_deliveryuserlayout);
		txtDeliveryUserName = (TextView) this.findViewById(R.id.orderdetial_deliveryusername);
		txtDeliveryUserTel = (TextView) this.findViewById(R.id.orderdetial_deliveryusertel);

		// 买家留言
		layoutMemo = (LinearLayout) this.findViewById(R.id.orderdetial_memolayout);
	}

	@SuppressWarnings("unchecked")
	private void getOrderDetail() {

		String strUrl = AjaxUrl.getUrl("orderfromdetailservice");

		Ajax ajax = new Ajax(this);
		// The helper receives the callback by name, so this string and the name of the public
		// getOrderDetailCallback method must stay in step.
		ajax.callback = "getOrderDetailCallback";
		List<AjaxModel> params = new ArrayList<AjaxModel>();

		// MyApplication.LoginCustomer must already hold the logged-in customer, whose number is
		// sent along with the order number.
		params.add(new AjaxModel("CustomerSysno", String.valueOf(MyApplication.LoginCustomer.getSysNo())));

		params.add(new AjaxModel("SOSysNo", soSysNo));
		ajax.ExecutJson(strUrl, params);

	}

	/**
	 * Only HTTP 200 with a body is parsed; other statuses go to ajaxError and the activity stays
	 * open. A failed business status or a parse exception closes the activity. A good status with
	 * a null entity leaves the views unfilled.
	 */
	public void getOrderDetailCallback(String url, JSONObject json, AjaxStatus status) {
		if (status.getCode() == 200 && json != null) {
			try {
				ResponseInfo<OrderDetailInfo> response = new ResponseInfo<OrderDetailInfo>();
				// The anonymous TypeToken subclass keeps the generic argument, so Gson builds an
				// OrderDetailInfo entity inside the wrapper. The instance created just above is
				// replaced by this result.
				response = gson.fromJson(json.toString(), new TypeToken<ResponseInfo<OrderDetailInfo>>() {
				}.getType());
				ResponseStatusInfo responseStatus = response.getResponseStatus();
				orderDetailInfo = response.getEntity();

				if (ResponseUtil.checkResponse(responseStatus)) {
					if (orderDetailInfo != null)
						showDetail();
				} else {
					showResponseError(LOG_TAG, responseStatus);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		} else {
			ajaxError(LOG_TAG, status);
		}

	}

	private void showDetail() {
		products = orderDetailInfo.getOrderFromProducts();
		showProduct();
		ReceiveInfo receiveInfo = orderDetailInfo.getReceiveInfo();
		if (receiveInfo != null) {
			// For pickup orders the address block holds only a phone number: the title becomes the
			// contact-phone label, the phone goes into the name field, and the tel and address
			// fields are hidden. Other ship types show the name, phone and address.
			if (orderDetailInfo.getShipType().equals(ShipType.Pick)) {

				txtAddresstitle.setText("联系电话");
				txtUserName.setText(receiveInfo.getReceivePhone());
				txtUserTel.setVisibility(View.GONE);
				txtAddress.setVisibility(View.GONE);
			} else {
				txtUserName.setText(receiveInfo.getReceiveName());
				txtUserTel.setText(receiveInfo.getReceivePhone());
				txtAddress.setText(receiveInfo.getReceiveAddress());
			}
		}

		txtStatus.setText(orderDetailInfo.getOrderStatusName());

		// With no delivery user the whole block is hidden. With a user but an empty phone, only
		// the number and its call button are hidden and the name stays.
		DeliveryUserDTO deliveryUserInfo = orderDetailInfo.getDeliveryUserInfo();
		if (deliveryUserInfo != null) {
			txtDeliveryUserName.setText(deliveryUserInfo.getDeliveryUserName());

			if (deliveryUserInfo.getDeliveryUserPhone() != null && deliveryUserInfo.getDeliveryUserPhone().length() > 0) {
				txtDeliveryUserTel.setText(deliveryUserInfo.getDeliveryUserPhone());
				btncalldilvery.setVisibility(View.VISIBLE);
			} else {
				txtDeliveryUserTel.setVisibility(View.GONE);
				btncalldilvery.setVisibility(View.GONE);
			}
		} else {
			layoutDeliveryUser.setVisibility(View.GONE);
		}

		txtOrderId.setText(orderDetailInfo.getSOID());
		String strDate = ConvertUtil.getDateTime(orderDetailInfo.getRowCreateDate());
		txtOrderTime.setText(strDate);
		// The pay type code is looked up in PayType.Pay_Type to get a display name; a missing or
		// empty name falls back to the raw code. The ship type below is handled the same way with
		// ShipType.Ship_Type.
		String payType = PayType.Pay_Type.get(orderDetailInfo.getPayType());
		if (payType != null && payType.length() > 0) {
			txtOrderPay.setText(payType);
		} else {
			txtOrderPay.setText(orderDetailInfo.getPayType());
		}

		String shipType = ShipType.Ship_Type.get(orderDetailInfo.getShipType());
		txtOrderShip.setText(shipType);
		if (shipType != null && shipType.length() > 0) {
			txtOrderShip.setText(shipType);
		} else {
			txtOrderShip.setText(orderDetailInfo.getShipType());
		}

		txtOrderMeom.setText(orderDetailInfo.getMemo());
		// The memo section is hidden when the memo is null or only whitespace.
		if (orderDetailInfo.getMemo() == null || orderDetailInfo.getMemo().trim().length() == 0) {
			layoutMemo.setVisibility(View.GONE);
		}

		// 门店
		Store storeInfo = orderDetailInfo.getStoreInfo();
		if (storeInfo != null) {
			txtStoreName.setText(storeInfo.getStoreName());
			txtStoreTel.setText(storeInfo.getTel());
			txtStoreAddress.setText(storeInfo.getAddress());
			// The store call button is shown only for a non-empty store phone, because callStore
			// reads that number back from txtStoreTel.
			if (storeInfo.getTel() != null && storeInfo.getTel().length() > 0) {
				btncallstore.setVisibility(View.VISIBLE);
			} else {
				btncallstore.setVisibility(View.GONE);
			}
		} else {
			btncallstore.setVisibility(View.GONE);
		}

		// 金额
		double amount = ConvertUtil.getPrice(orderDetailInfo.getProductTotalPrice());
		double transFee = ConvertUtil.getPrice(orderDetailInfo.getTransFee());
		double couponAmt = ConvertUtil.getPrice(orderDetailInfo.getCouponAmt());
		txtAmount.setText(String.format("￥%.2f", amount));

		// The breakdown line appears only when there is a shipping fee or a coupon. It starts from
		// SOAmt and appends the fee, then the coupon. %s prints each double in its default form,
		// so SOAmt 20, fee 5 and coupon 3 give 商品总价￥20.0+运费￥5.0-优惠￥3.0.
		if (transFee > 0 || couponAmt > 0) {
			double amtAll = ConvertUtil.getPrice(orderDetailInfo.getSOAmt());
			String memo = String.format("商品总价￥%1$s", amtAll);
			if (transFee > 0) {
				memo += String.format("+运费￥%1$s", transFee);
			}
			if (couponAmt > 0) {
				memo += String.format("-优惠￥%1$s", couponAmt);
			}
			txtAmount2.setText(memo);
			txtAmount2.setVisibility(View.VISIBLE);
		}
	}

	private void showProduct() {
		// A null or empty list is replaced with a new empty list, so the adapter's size-based
		// getCount always has a list. toItemDetail indexes this same list.
		if (products == null || products.size() == 0) {
			products = new ArrayList<CartItemInfo>();
		}

		// Passing true for isReceive makes the rows show received quantities instead of ordered
		// ones.
		orderDetailAdapter = new OrderDetailAdapter(products, this, true, false, soSysNo);
		detialView.setAdapter(orderDetailAdapter);

		setlistHight();
	}

	/**
	 * Each row is inflated through the adapter without a recycled view and measured unconstrained,
	 * and the heights are summed. The list then shows every row at once; for example, three 100px
	 * rows with a 2px divider give 304px.
	 */
	private void setlistHight() {
		int totalHeight = 0;
		for (int i = 0; i < orderDetailAdapter.getCount(); i++) {
			View listItem = orderDetailAdapter.getView(i, null, detialView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = detialView.getLayoutParams();
		// One divider fewer than rows; with zero rows there is no divider, so the height is 0.
		params.height = totalHeight + detialView.getDividerHeight() * Math.max(detialView.getCount() - 1, 0);
		detialView.setLayoutParams(params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		toItemDetail(position);
	}

	private void toItemDetail(int position) {
		try {
			// Position indexes the same products list the adapter draws, so each row maps to its
			// item. Any exception here, such as a bad index, is only printed.
			int ProductSysNo = products.get(position).getProductSysNo();
			Intent it = new Intent(this, ItemDetailActivity.class);
			Bundle mBundle = new Bundle();
			// The product number goes to ItemDetailActivity as an int extra under "ProductSysNo".
			mBundle.putInt("ProductSysNo", ProductSysNo);
			it.putExtras(mBundle);
			startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// Exceptions thrown by a click action are printed, not propagated.
			switch (v.getId()) {
			case btnbackid:
				this.finish();
				break;
			case btncalldilveryid:
				callDelivery();

				break;

			case btncallstoreid:
				callStore();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void callDelivery() {
		if (txtDeliveryUserTel.getText() != null && txtDeliveryUserTel.getText().toString().length() > 0) {

			// Dashes in the shown number are replaced with commas before dialing, so 010-1234
			// becomes 010,1234.
			String phoneNum = txtDeliveryUserTel.getText().toString().replace("-", ",");
			callPhone(phoneNum);
		}
	}

	private void callStore() {
		if (txtStoreTel.getText() != null && txtStoreTel.getText().toString().length() > 0) {
			String phoneNum = txtStoreTel.getText().toString().replace("-", ",");
			callPhone(phoneNum);
		}
	}

	/**
	 * 打开电话接口
	 */
	public void callPhone(String tel) {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%1$s", tel)));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
