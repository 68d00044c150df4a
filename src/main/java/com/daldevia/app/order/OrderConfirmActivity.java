/*
 * Collects the customer's order choices on one screen and sends them as one order-creation call.
 * onCreate reads the extras, initView wires the views, and showOrderInfo fills everything from the
 * settlement result. Changing the delivery type sends getPayType, whose reply reaches
 * getPayTypeCallback and replaces the pay list. The address, coupon and pay-type screens report
 * back through onActivityResult, told apart by request code. The chosen coupon is kept only as the
 * couponType and couponPostion pair. getSelectCoupon turns that pair into a coupon for showCoupon,
 * showTotal and submitOrder, and submitOrder checks the choices before posting.
 */
package com.daldevia.app.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.app.people.CouponListActivity;
import com.daldevia.app.people.SelectAddressActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.AddressInfo;
import com.daldevia.model.CardCouponModel;
import com.daldevia.model.CartItemInfo;
import com.daldevia.model.CouponModel;
import com.daldevia.model.CustomerUsedDTO;
import com.daldevia.model.OrderCompeleteDTO;
import com.daldevia.model.OrderConfirmInfo;
import com.daldevia.model.PayTypeInfo;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.ShipTypeInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.model.util.CouponType;
import com.daldevia.model.util.ShipType;
import com.daldevia.util.ConvertUtil;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 确认订单. Started by the cart with the settlement result ("OrderInfo", an OrderConfirmInfo) and
 * the chosen cart rows ("shoppingCartItemIds"). The customer picks the delivery type, the address
 * (home delivery) or a contact phone (pickup in the shop), the pay type, a coupon or red paper and
 * a memo; submitting creates the order and opens OrderCompleteActivity with it, where an online
 * pay type is paid.
 */
public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener {

	private static final String LOG_TAG = OrderConfirmActivity.class.getName();

	/**
	 * Request codes tell the three sub screens apart in onActivityResult, so they must stay
	 * distinct.
	 */
	private static final int SelectAddress_RequestCode = 1;
	private static final int SelectCoupon_RequestCode = 2;
	private static final int PayType_RequestCode = 3;

	/**
	 * The view ids are kept as constants because onClick uses them as switch case labels, which
	 * must be constant values.
	 */
	private static final int btnbackId = R.id.order_title_back;
	private static final int layoutuserId = R.id.order_layoutuser;
	private static final int paydataId = R.id.order_paydata;
	private static final int layoutcouponId = R.id.order_layoutcoupon;
	private static final int couponcheckId = R.id.order_couponcheck;
	private static final int btnsubmitId = R.id.order_rportbutton;

	/**
	 * Parses the replies of both calls, pay types and order creation, through a TypeToken for the
	 * generic ResponseInfo.
	 */
	private Gson gson;

	// view
	private Button btnback;
	private ListView deliveryListView;
	private LinearLayout layoutuser;
	private TextView txtAddressId;
	private TextView txtUserName;
	private TextView txtUserTel;
	private TextView txtUserAddress;
	private LinearLayout layoutreceive;
	private EditText txtReceivePhone;
	private TextView txtPayData;
	private ListView payListView;
	private LinearLayout layoutcoupon;
	private TextView txtCouponCount;
	private TextView txtCouponUse;
	private CheckBox chkCoupon;
	private EditText txtMemo;
	private TextView txtDetailCount;
	private TextView txtAmount;
	private ListView detailListView;
	private TextView txtNewsTip;
	private TextView txtReportAmount;
	private LinearLayout reportlayout1;
	private TextView txtReportCoupon;
	private Button btnsubmit;

	// data
	private OrderConfirmInfo orderInfo;
	/**
	 * Passed unchanged to the create-order call as ShoppingCartItemIds and never read here.
	 */
	private String shoppingCartItemIds;
	private ListDeliveryTypeAdapter deliveryAdapter;
	private CheckListPayTypeAdapter payTypeAdapter;
	private List<PayTypeInfo> listPayType;

	/**
	 * The chosen delivery type's SysNo as a string. It is compared with ShipType constants and
	 * with the list entries turned into strings, and showOrderInfo parses it with
	 * Integer.parseInt, so it must hold digits.
	 */
	private String shipTypeSysNo;
	/**
	 * Zero means no pay type: showListPayType sets 0 for an empty list, and submitOrder refuses
	 * anything not above 0.
	 */
	private int payTypeSysNo;
	/**
	 * Null until the settlement result or the address screen gives one; home delivery cannot be
	 * submitted while it is null.
	 */
	private AddressInfo address;
	/** CouponType.Coupon or CouponType.RedPaper, -1 when no coupon is used */
	private int couponType = -1;
	/**
	 * Index into the list chosen by couponType; -1 means no coupon, like couponType.
	 */
	private int couponPostion = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_orderconfirm);
			gson = new Gson();
			Intent it = getIntent();
			// If the extra is missing, orderInfo is null and showOrderInfo throws. The catch below
			// then leaves the screen only partly filled.
			orderInfo = (OrderConfirmInfo) it.getSerializableExtra("OrderInfo");
			shoppingCartItemIds = it.getStringExtra("shoppingCartItemIds");

			// initView must run first, because showOrderInfo writes into the views it looks up.
			initView();
			showOrderInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		btnback = (Button) findViewById(btnbackId);
		btnback.setOnClickListener(this);

		deliveryListView = (ListView) findViewById(R.id.order_listdelivery);
		deliveryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// position indexes orderInfo's ship list. It is the same list the adapter was
					// built on, because showOrderInfo stores an empty replacement back into
					// orderInfo.
					String sysNo = String.valueOf(orderInfo.getListShipTypes().get(position).getSysNo());
					deliveryAdapter.setSelectItem(position);
					deliveryAdapter.setListSelect(parent, view);
					// The pay types depend on the delivery type, so a new one reloads them.
					if (!sysNo.equals(shipTypeSysNo)) {
						shipTypeSysNo = sysNo;
						showShipType();
						getPayType();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		layoutuser = (LinearLayout) findViewById(layoutuserId);
		layoutuser.setOnClickListener(this);
		txtAddressId = (TextView) findViewById(R.id.order_addressid);
		txtUserName = (TextView) findViewById(R.id.order_username);
		txtUserTel = (TextView) findViewById(R.id.order_usertel);
		txtUserAddress = (TextView) findViewById(R.id.order_useraddress);

		layoutreceive = (LinearLayout) findViewById(R.id.order_layoutreceive);
		txtReceivePhone = (EditText) findViewById(R.id.order_receivephone);

		txtPayData = (TextView) findViewById(paydataId);
		txtPayData.setOnClickListener(this);
		payListView = (ListView) findViewById(R.id.order_listpay);
		payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					payTypeAdapter.setSelectItem(position);
					payTypeAdapter.setListSelect(parent, view);
					// listPayType is the list the current payTypeAdapter was built on in
					// showListPayType, so position picks the matching entry.
					payTypeSysNo = listPayType.get(position).getSysNo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		layoutcoupon = (LinearLayout) findViewById(layoutcouponId);
		layoutcoupon.setOnClickListener(this);
		txtCouponCount = (TextView) findViewById(R.id.order_couponcount);
		txtCouponUse = (TextView) findViewById(R.id.order_couponuse);
		chkCoupon = (CheckBox) findViewById(couponcheckId);
		chkCoupon.setOnClickListener(this);

		txtMemo = (EditText) findViewById(R.id.order_memo);

		txtDetailCount = (TextView) findViewById(R.id.order_detailcount);
		txtAmount = (TextView) findViewById(R.id.order_amount);
		detailListView = (ListView) findViewById(R.id.order_listdetail);

		txtNewsTip = (TextView) findViewById(R.id.order_newstip);

		txtReportAmount = (TextView) findViewById(R.id.order_reportamount);
		reportlayout1 = (LinearLayout) findViewById(R.id.order_reportlayout1);
		txtReportCoupon = (TextView) findViewById(R.id.order_reporttext3);
		btnsubmit = (Button) findViewById(btnsubmitId);
		btnsubmit.setOnClickListener(this);
	}

	/**
	 * Fills the screen from the settlement result; the customer's last choices (CustomerUsed)
	 * preselect the delivery type, pay type and pickup phone.
	 */
	private void showOrderInfo() {
		CustomerUsedDTO used = orderInfo.getCustomerUsed();
		// Home delivery is the default unless the last-used ship type is non-empty.
		shipTypeSysNo = ShipType.Delivery;
		if (used != null && used.getShipType() != null && used.getShipType().length() > 0) {
			shipTypeSysNo = used.getShipType();
		}
		if (used != null && used.getPayType() != null && used.getPayType().length() > 0) {
			// A non-numeric value throws here. onCreate's catch then stops the rest of the screen
			// from being filled.
			payTypeSysNo = Integer.parseInt(used.getPayType());
		}
		if (used != null && used.getReceivePhone() != null) {
			txtReceivePhone.setText(used.getReceivePhone());
		}

		// delivery types
		List<ShipTypeInfo> listShipType = orderInfo.getListShipTypes();
		if (listShipType == null) {
			listShipType = new ArrayList<ShipTypeInfo>();
			// Stored back so the delivery click listener, which reads orderInfo's list, indexes
			// the same list as the adapter.
			orderInfo.setListShipTypes(listShipType);
		}
		deliveryAdapter = new ListDeliveryTypeAdapter(listShipType, this, Integer.parseInt(shipTypeSysNo));
		// Marks the row whose SysNo equals shipTypeSysNo. With no match, setSelectItem is never
		// called.
		for (int i = 0; i < listShipType.size(); i++) {
			if (String.valueOf(listShipType.get(i).getSysNo()).equals(shipTypeSysNo)) {
				deliveryAdapter.setSelectItem(i);
				break;
			}
		}
		deliveryListView.setAdapter(deliveryAdapter);

		// address
		address = orderInfo.getCustomer_Address();
		// showAddress runs before showShipType, so the address row is filled whether or not pickup
		// hides it.
		showAddress();
		showShipType();

		// pay types of the preselected delivery type
		showListPayType(orderInfo.getListPayTypes());

		// coupons
		showCoupon();

		// products
		List<CartItemInfo> products = orderInfo.getBuyProducts();
		if (products == null) {
			products = new ArrayList<CartItemInfo>();
		}
		detailListView.setAdapter(new OrderConfirmAdapter(products, this, false));
		txtDetailCount.setText(String.format("共%1$s种", orderInfo.getProductCount()));
		txtAmount.setText(String.format("￥%.2f", ConvertUtil.getPrice(orderInfo.getProductTotalPrice())));

		if (orderInfo.getNewsTip() != null && orderInfo.getNewsTip().length() > 0) {
			txtNewsTip.setText(orderInfo.getNewsTip());
			txtNewsTip.setVisibility(View.VISIBLE);
		} else {
			txtNewsTip.setVisibility(View.GONE);
		}

		// Runs last because the total depends on the coupon state that showCoupon has just read.
		showTotal();
	}

	private void showAddress() {
		if (address != null) {
			txtAddressId.setText(String.valueOf(address.getSysNo()));
			txtUserName.setText(address.getContact());
			txtUserTel.setText(address.getCellPhone());
			// Area name and street address are joined with no separator.
			txtUserAddress.setText(address.getAreaName() + address.getAddress());
		} else {
			txtAddressId.setText("");
			txtUserName.setText("请添加收货地址");
			txtUserTel.setText("");
			txtUserAddress.setText("");
		}
	}

	/**
	 * Home delivery needs an address; pickup in the shop only a contact phone.
	 */
	private void showShipType() {
		if (ShipType.Pick.equals(shipTypeSysNo)) {
			layoutuser.setVisibility(View.GONE);
			layoutreceive.setVisibility(View.VISIBLE);
		} else {
			layoutuser.setVisibility(View.VISIBLE);
			layoutreceive.setVisibility(View.GONE);
		}
	}

	private void getPayType() {
		showpBar(true);
		String url = AjaxUrl.getUrl("getpaytypebyshiptypeservice");
		Ajax ajax = new Ajax(this);
		// Names the public method below that receives the reply, so the two must match.
		ajax.callback = "getPayTypeCallback";
		List<AjaxModel> params = new ArrayList<AjaxModel>();
		params.add(new AjaxModel("ShipTypeSysNo", shipTypeSysNo));
		ajax.ExecutJson(url, params);
	}

	public void getPayTypeCallback(String url, JSONObject json, AjaxStatus status) {
		// Only an HTTP 200 with a body is parsed. Every path then ends at showpBar(false),
		// including parse failures caught below.
		if (status.getCode() == 200 && json != null) {
			try {
				ResponseInfo<List<PayTypeInfo>> response = new ResponseInfo<List<PayTypeInfo>>();
				response = gson.fromJson(json.toString(), new TypeToken<ResponseInfo<List<PayTypeInfo>>>() {
				}.getType());
				ResponseStatusInfo responseStatus = response.getResponseStatus();
				if (ResponseUtil.checkResponse(responseStatus)) {
					showListPayType(response.getEntity());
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

	/**
	 * Shows the pay types and keeps the chosen one when it is among them; otherwise the first one
	 * is chosen.
	 */
	private void showListPayType(List<PayTypeInfo> list) {
		// Worked cases: payTypeSysNo 3 with SysNos [1, 3] selects index 1. With [1, 2] it selects
		// index 0 and payTypeSysNo becomes 1. With an empty or null list, the index stays -1 and
		// payTypeSysNo becomes 0.
		listPayType = list;
		if (listPayType == null) {
			listPayType = new ArrayList<PayTypeInfo>();
		}
		// A new adapter is built on each call, so listPayType and payTypeAdapter always change
		// together.
		payTypeAdapter = new CheckListPayTypeAdapter(listPayType, this, payTypeSysNo);
		int selectItem = -1;
		for (int i = 0; i < listPayType.size(); i++) {
			if (listPayType.get(i).getSysNo() == payTypeSysNo) {
				selectItem = i;
				break;
			}
		}
		if (selectItem < 0 && listPayType.size() > 0) {
			selectItem = 0;
		}
		// Zero marks an empty list, which submitOrder rejects with a toast.
		payTypeSysNo = selectItem < 0 ? 0 : listPayType.get(selectItem).getSysNo();
		payTypeAdapter.setSelectItem(selectItem);
		payListView.setAdapter(payTypeAdapter);
	}

	/**
	 * The coupon row: how many coupons and red papers can be used, and the one chosen.
	 */
	private void showCoupon() {
		CardCouponModel cardCoupon = orderInfo.getCardCoupon();
		// Counts coupons and red papers together, for example 2 coupons plus 1 red paper show 3.
		int count = 0;
		if (cardCoupon != null) {
			if (cardCoupon.getListCoupon() != null)
				count += cardCoupon.getListCoupon().size();
			if (cardCoupon.getListRedPaper() != null)
				count += cardCoupon.getListRedPaper().size();
		}
		txtCouponCount.setText(String.format("%1$s张可用", count));
		CouponModel coupon = getSelectCoupon();
		if (coupon != null) {
			txtCouponUse.setText(String.format("%1$s 抵扣￥%2$s", coupon.getCouponName(), coupon.getCouponAmt()));
			chkCoupon.setChecked(true);
		} else {
			txtCouponUse.setText(count > 0 ? "未使用" : "无可用");
			chkCoupon.setChecked(false);
		}
	}

	/**
	 * @return the chosen coupon or red paper, null when none is used
	 */
	private CouponModel getSelectCoupon() {
		CardCouponModel cardCoupon = orderInfo.getCardCoupon();
		// Also null when couponType is neither known type, or when the position lies past the end
		// of its list.
		if (cardCoupon == null || couponPostion < 0) {
			return null;
		}
		List<CouponModel> list = null;
		if (couponType == CouponType.Coupon) {
			list = cardCoupon.getListCoupon();
		} else if (couponType == CouponType.RedPaper) {
			list = cardCoupon.getListRedPaper();
		}
		if (list == null || couponPostion >= list.size()) {
			return null;
		}
		return list.get(couponPostion);
	}

	/**
	 * The amount to pay: the products less the chosen coupon (coupon amounts come in yuan, product
	 * prices in fen); the transport fee is added by the order.
	 */
	private void showTotal() {
		// Example: if getPrice gives 10.00 and the coupon amount is "3", it shows ￥7.00 and the
		// coupon row ￥3.00. With a coupon amount of "15", the pay is clamped to ￥0.00.
		double total = ConvertUtil.getPrice(orderInfo.getProductTotalPrice());
		CouponModel coupon = getSelectCoupon();
		double couponAmt = 0;
		if (coupon != null && coupon.getCouponAmt() != null && coupon.getCouponAmt().length() > 0) {
			// A non-numeric amount throws here. Every caller wraps this in a try, so the total is
			// then left as it was.
			couponAmt = Double.parseDouble(coupon.getCouponAmt());
		}
		double pay = total - couponAmt;
		if (pay < 0) {
			pay = 0;
		}
		txtReportAmount.setText(String.format("￥%.2f", pay));
		if (couponAmt > 0) {
			txtReportCoupon.setText(String.format("￥%.2f", couponAmt));
			reportlayout1.setVisibility(View.VISIBLE);
		} else {
			reportlayout1.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			switch (id) {
			case btnbackId:
				finish();
				break;
			case layoutuserId:
				toSelectAddress();
				break;
			case paydataId:
				toPayType();
				break;
			case layoutcouponId:
				toSelectCoupon();
				break;
			// The click has already toggled the box, so isChecked() is true when it was unchecked
			// before. It is set back to false because only showCoupon, after a coupon is returned,
			// checks it. Cancelling the list therefore leaves it unchecked.
			case couponcheckId:
				// Unchecking drops the coupon; checking opens the list to choose one.
				if (chkCoupon.isChecked()) {
					chkCoupon.setChecked(false);
					toSelectCoupon();
				} else {
					// Both fields go back to -1 together; getSelectCoupon then returns null, and
					// the total drops the coupon.
					couponType = -1;
					couponPostion = -1;
					showCoupon();
					showTotal();
				}
				break;
			case btnsubmitId:
				submitOrder();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void toSelectAddress() {
		Intent it = new Intent(this, SelectAddressActivity.class);
		Bundle mBundle = new Bundle();
		// The current address goes along so the list can show it.
		mBundle.putSerializable("SelectAddress", address);
		mBundle.putBoolean("IsSelect", true);
		it.putExtras(mBundle);
		startActivityForResult(it, SelectAddress_RequestCode);
	}

	private void toPayType() {
		Intent it = new Intent(this, PayTypeActivity.class);
		Bundle mBundle = new Bundle();
		// The pay type goes as a string and comes back as a string, parsed in onActivityResult.
		mBundle.putString("selectSysNo", String.valueOf(payTypeSysNo));
		mBundle.putString("ShipTypeSysNo", shipTypeSysNo);
		it.putExtras(mBundle);
		startActivityForResult(it, PayType_RequestCode);
	}

	private void toSelectCoupon() {
		CardCouponModel cardCoupon = orderInfo.getCardCoupon();
		// Without coupon data no list opens. A box click has already been unchecked, so the box
		// stays unchecked.
		if (cardCoupon == null) {
			return;
		}
		Intent it = new Intent(this, CouponListActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putBoolean("isSelectAction", true);
		mBundle.putSerializable("CardCoupon", cardCoupon);
		// The current type and position go along; the coupon screen returns the pair under the
		// same keys.
		mBundle.putInt("selectType", couponType);
		mBundle.putInt("selectPostion", couponPostion);
		it.putExtras(mBundle);
		startActivityForResult(it, SelectCoupon_RequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// A cancelled sub screen changes nothing.
			if (resultCode != RESULT_OK) {
				return;
			}
			if (requestCode == SelectAddress_RequestCode) {
				// A result without an address keeps the old one.
				AddressInfo selectaddress = (AddressInfo) data.getSerializableExtra("selectaddress");
				if (selectaddress != null) {
					address = selectaddress;
					showAddress();
				}
			}
			if (requestCode == SelectCoupon_RequestCode) {
				// Missing extras give -1, which means no coupon.
				couponType = data.getIntExtra("selectType", -1);
				couponPostion = data.getIntExtra("selectPostion", -1);
				showCoupon();
				showTotal();
			}
			if (requestCode == PayType_RequestCode) {
				// A missing extra makes parseInt throw, and the catch below keeps the old choice.
				// Re-showing the current list marks the new SysNo, or falls back to the first
				// entry when it is not listed.
				payTypeSysNo = Integer.parseInt(data.getStringExtra("selectSysNo"));
				showListPayType(listPayType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the order from the chosen cart rows with the choices made here.
	 */
	private void submitOrder() {
		// The checks run in order: an address for home delivery, a phone for pickup, then a pay
		// type. Each failure shows a toast and sends nothing.
		boolean bPick = ShipType.Pick.equals(shipTypeSysNo);
		String phone = txtReceivePhone.getText().toString().trim();
		if (!bPick && address == null) {
			Toast.makeText(this, "请选择收货地址", Toast.LENGTH_SHORT).show();
			return;
		}
		if (bPick && phone.length() == 0) {
			Toast.makeText(this, "请输入联系电话", Toast.LENGTH_SHORT).show();
			return;
		}
		if (payTypeSysNo <= 0) {
			Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
			return;
		}

		showpBar(true);
		String url = AjaxUrl.getUrl("createorderfromservice");
		Ajax ajax = new Ajax(this);
		ajax.callback = "submitOrderCallback";
		List<AjaxModel> params = new ArrayList<AjaxModel>();
		// MyApplication.LoginCustomer and CustomerStore must already be set, or this throws.
		params.add(new AjaxModel("CustomerSysNo", String.valueOf(MyApplication.LoginCustomer.getSysNo())));
		params.add(new AjaxModel("StoreSysNo", String.valueOf(MyApplication.CustomerStore.getSysNo())));
		params.add(new AjaxModel("ShoppingCartItemIds", shoppingCartItemIds));
		params.add(new AjaxModel("ShipTypeSysNo", shipTypeSysNo));
		params.add(new AjaxModel("PayTypeSysNo", String.valueOf(payTypeSysNo)));
		// Pickup sends only the phone and home delivery only the address SysNo, never both.
		if (bPick) {
			params.add(new AjaxModel("ReceivePhone", phone));
		} else {
			params.add(new AjaxModel("ReceiveAddressSysNo", String.valueOf(address.getSysNo())));
		}
		// Re-reads the coupon from the pair, so a stale position sends no coupon code.
		CouponModel coupon = getSelectCoupon();
		if (coupon != null) {
			params.add(new AjaxModel("CouponCode", coupon.getCouponCode()));
		}
		// The memo is trimmed and sent even when empty.
		params.add(new AjaxModel("Memo", txtMemo.getText().toString().trim()));
		ajax.ExecutPostJson(url, params);
	}

	public void submitOrderCallback(String url, JSONObject json, AjaxStatus status) {
		if (status.getCode() == 200 && json != null) {
			try {
				ResponseInfo<OrderCompeleteDTO> response = new ResponseInfo<OrderCompeleteDTO>();
				response = gson.fromJson(json.toString(), new TypeToken<ResponseInfo<OrderCompeleteDTO>>() {
				}.getType());
				ResponseStatusInfo responseStatus = response.getResponseStatus();
				OrderCompeleteDTO order = response.getEntity();
				if (ResponseUtil.checkResponse(responseStatus)) {
					// A success without an order entity falls through to showpBar(false) with no
					// message shown.
					if (order != null) {
						// The progress bar is hidden here, because the early return skips the call
						// at the end.
						showpBar(false);
						toOrderComplete(order);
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
		showpBar(false);
	}

	/**
	 * The order is made: its page shows it and pays an online pay type. This screen closes, so
	 * back does not lead to the spent cart rows.
	 */
	private void toOrderComplete(OrderCompeleteDTO order) {
		Intent it = new Intent(this, OrderCompleteActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("OrderInfo", order);
		it.putExtras(mBundle);
		startActivity(it);
		finish();
	}
}
