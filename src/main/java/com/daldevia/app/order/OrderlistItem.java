/*
 * Renders one order as a row in an order list and turns its buttons into calls on the hosting
 * OrderListActivity. initView inflates the layout once per view and sizes the thumbnails from the
 * screen width. setOrderlistDetail rebinds every field for an order and its row position, chooses
 * which buttons show from the status, coupon info and appeal flag, and fills the thumbnail strip.
 * onClick dispatches by button id and status, mostly by handing the position to the activity. The
 * cancel button asks for confirmation and posts a request whose callback reports back through the
 * same activity.
 */
package com.daldevia.app.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.model.CartItemInfo;
import com.daldevia.model.CreateSoCouponResponseDto;
import com.daldevia.model.OrderCancel;
import com.daldevia.model.OrderDetailInfo;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.model.util.OrderStatus;
import com.daldevia.util.ConvertUtil;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderlistItem extends LinearLayout implements View.OnClickListener {

	private final static String LOG_TAG = OrderlistItem.class.getName();
	/**
	 * Number of thumbnails meant to fit across the screen; initView divides the display width by
	 * it.
	 */
	private static final int showImageCount = 4;

	private LayoutInflater mInflater;
	private Context mContext;

	private Gson gson;

	private double amount;
	/**
	 * Row index in the list, reset on each bind and passed to OrderListActivity by the button
	 * actions.
	 */
	private int position;
	/** The row position the cancel request was sent from; a rebind to another order leaves it. */
	private int cancelPosition;

	private String SOID;
	private String soSysNo;

	private String orderStatus;
	/**
	 * Picture URLs of the bound order's products, rebuilt on each bind and read by showGallery.
	 */
	private List<String> Paths;

	private TextView txtOrderId;
	private TextView txtOrderStatus;
	private TextView txtOrderAmount;
	private TextView txtOrderTime;
	private TextView txtOrderCount;

	private ImageButton orderButton;
	private ImageButton orderButton1;
	private ImageButton orderButton2;
	private ImageButton orderButton3;
	private ImageButton orderButton4;

	private LinearLayout galleryLayout;
	private Gallery gallery;

	/**
	 * setButton and onClick both read this field and IsCanAppeal, so the button shown and the
	 * action taken on click stay in step.
	 */
	private CreateSoCouponResponseDto SoCouponInfo;
	private boolean IsCanAppeal;

	/**
	 * Used for thumbnail loading; cancel requests build their own Ajax instance.
	 */
	private Ajax ajax;
	private int imageWidth;
	private int imageHeight;

	public OrderlistItem(Context context) {
		super(context);
		mContext = context;
		initView();

	}

	public OrderlistItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	/**
	 * Both constructors call this, so it runs once per view; an exception is printed, and the
	 * fields after the failing step stay null.
	 */
	public void initView() {
		try {
			ajax = new Ajax(mContext);
			gson = new Gson();

			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mInflater.inflate(R.layout.orderlist_detail, this);

			txtOrderId = (TextView) findViewById(R.id.orderlist_detail_orderid);
			txtOrderStatus = (TextView) findViewById(R.id.orderlist_detail_orderstatus);
			txtOrderAmount = (TextView) findViewById(R.id.orderlist_detail_orderamount);
			txtOrderCount = (TextView) findViewById(R.id.orderlist_detail_ordercount);
			txtOrderTime = (TextView) findViewById(R.id.orderlist_detail_ordertime);

			orderButton = (ImageButton) findViewById(R.id.orderlist_detail_button);
			orderButton1 = (ImageButton) findViewById(R.id.orderlist_detail_button1);
			orderButton2 = (ImageButton) findViewById(R.id.orderlist_detail_button2);
			orderButton3 = (ImageButton) findViewById(R.id.orderlist_detail_button3);
			orderButton4 = (ImageButton) findViewById(R.id.orderlist_detail_button4);

			galleryLayout = (LinearLayout) findViewById(R.id.orderlist_detail_layoutgallery);

			WindowManager wm = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);
			// Example: a 1080-pixel-wide display gives 270-pixel thumbnails, and 270 / 1.2 gives a
			// height of 225 pixels.
			imageWidth = wm.getDefaultDisplay().getWidth() / showImageCount;
			imageHeight = (int) (imageWidth / 1.2);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getSoSysno() {
		return soSysNo;
	}

	/**
	 * This must run before any click is handled, because onClick reads orderStatus and position,
	 * which are set here. An exception at any step is caught and printed, and the later steps
	 * (buttons, listeners, gallery) are then skipped for this bind.
	 */
	public void setOrderlistDetail(OrderDetailInfo orderlistInfo, int position) {
		try {

			soSysNo = orderlistInfo.getSOSysNo();

			SOID = orderlistInfo.getSOID();
			txtOrderId.setText(String.valueOf(SOID));
			orderStatus = orderlistInfo.getOrderFromStatus();
			SoCouponInfo = orderlistInfo.getSoCouponInfo();
			IsCanAppeal = orderlistInfo.getIsCanAppeal();

			this.position = position;

			amount = ConvertUtil.getPrice(orderlistInfo.getProductTotalPrice());
			// Two decimals after the currency sign, so 12.5 shows as ￥12.50.
			txtOrderAmount.setText(String.format("￥%.2f", amount));

			txtOrderCount.setText(String.format("共%1$s种",
					orderlistInfo.getProductCount()));

			String strDate = ConvertUtil.getDateTime(orderlistInfo
					.getRowCreateDate());
			txtOrderTime.setText(strDate);
			List<CartItemInfo> listProduct = orderlistInfo
					.getOrderFromProducts();

			// A fresh list on each bind keeps a reused view from showing the previous order's
			// pictures; an order with no products leaves the gallery empty.
			Paths = new ArrayList<String>();

			if (listProduct != null && listProduct.size() > 0) {
				for (CartItemInfo productInfo : listProduct) {

					Paths.add(productInfo.getPictureUrl());
				}

			}

			txtOrderStatus.setText(orderlistInfo.getOrderStatusName());

			// Button choice depends on orderStatus, SoCouponInfo and IsCanAppeal, so this call
			// must come after those fields are set above.
			setButton();

			// Listeners are set again on each bind, and each set replaces the previous listener,
			// so handlers do not pile up.
			orderButton.setOnClickListener(this);
			orderButton1.setOnClickListener(this);
			orderButton2.setOnClickListener(this);
			orderButton3.setOnClickListener(this);
			orderButton4.setOnClickListener(this);

			showGallery();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showGallery() {
		// Old thumbnails are removed first because the same view may be rebound to another order.
		galleryLayout.removeAllViews();
		for (String path : Paths) {

			ImageView image = new ImageView(mContext);
			try {
				image.setTag(path);
				ajax.LoadImage(image, path, false, true);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);

				image.setPadding(2, 2, 2, 2);
				LayoutParams lps = new LayoutParams(imageWidth, imageHeight);
				image.setLayoutParams(lps);

				galleryLayout.addView(image);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void settxtOrderStatus() {
		String statsString = OrderStatus.Order_Status.get(orderStatus);
		txtOrderStatus.setText(statsString);
	}

	/**
	 * Buttons 0, 1, 3 and 4 are hidden first and then shown by status. Later checks overwrite the
	 * main button's image: Weighing shows the cancel button and gives the main button the
	 * shuaxindingdan image. Button 2 is never hidden here, always gets the same image, and its
	 * click calls repeatBuy.
	 */
	private void setButton() {

		orderButton.setVisibility(View.GONE);
		orderButton1.setVisibility(View.GONE);
		orderButton3.setVisibility(View.GONE);
		orderButton4.setVisibility(View.GONE);

		if (orderStatus.equals(OrderStatus.WaitingPay) || orderStatus.equals(OrderStatus.Weighing)) {
			orderButton1.setVisibility(View.VISIBLE);
			orderButton1.setImageResource(R.drawable.quxiaodingdan);
		}
		if (orderStatus.equals(OrderStatus.WaitingPay)) {
			orderButton.setVisibility(View.VISIBLE);
			orderButton.setImageResource(R.drawable.quzhifu);
		}
		if (orderStatus.equals(OrderStatus.Finished) || orderStatus.equals(OrderStatus.WaitingReview)) {
			orderButton.setVisibility(View.VISIBLE);
			orderButton.setImageResource(R.drawable.qupinglun);
		}
		if (orderStatus.equals(OrderStatus.Weighing)) {
			orderButton.setVisibility(View.VISIBLE);
			orderButton.setImageResource(R.drawable.shuaxindingdan);
		}
		orderButton2.setImageResource(R.drawable.zaicigoumai);
		// Button 3 has two uses: for WaitingPay it changes the pay type, otherwise it shares the
		// coupon when coupon info exists. onClick repeats this same test to pick the action.
		if (orderStatus.equals(OrderStatus.WaitingPay)) {
			orderButton3.setVisibility(View.VISIBLE);
			orderButton3.setImageResource(R.drawable.changezhifu);
		} else if (SoCouponInfo != null) {
			orderButton3.setVisibility(View.VISIBLE);
			orderButton3.setImageResource(R.drawable.fahongbao);
		}
		if (IsCanAppeal) {
			orderButton4.setVisibility(View.VISIBLE);
			orderButton4.setImageResource(R.drawable.shensu);
		}
	}

	/**
	 * Every branch casts mContext to OrderListActivity, so this view works only inside that
	 * activity; any other host makes the cast throw ClassCastException. The switches compile only
	 * because the OrderStatus values are String constants, and a status with no case does nothing.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.orderlist_detail_button) {
			// Mirrors setButton: WaitingPay goes to payment, Weighing refreshes the order, and
			// Finished and WaitingReview both call toFeed.
			switch (orderStatus) {
			case OrderStatus.WaitingPay:
				((OrderListActivity) mContext).toPay(position);
				break;
			case OrderStatus.Weighing:
				((OrderListActivity) mContext).refreshOrder(position, true);
				break;
			case OrderStatus.Finished:
				((OrderListActivity) mContext).toFeed(position);
				break;

			case OrderStatus.WaitingReview:
				((OrderListActivity) mContext).toFeed(position);
				break;
			default:
				break;
			}

		}

		if (v.getId() == R.id.orderlist_detail_button1) {
			switch (orderStatus) {
			case OrderStatus.WaitingPay:
				cancel();
				break;

			case OrderStatus.Weighing:
				cancel();
				break;

			default:
				break;
			}
		}

		if (v.getId() == R.id.orderlist_detail_button2) {
			((OrderListActivity) mContext).repeatBuy(position);
		}

		if (v.getId() == R.id.orderlist_detail_button3) {
			if (orderStatus.equals(OrderStatus.WaitingPay)) {
				((OrderListActivity) mContext).changePayType(position);
			} else if (SoCouponInfo != null) {
				((OrderListActivity) mContext).shareSoCoupon(position);
			}

		}

		if (v.getId() == R.id.orderlist_detail_button4) {
			((OrderListActivity) mContext).customerAppeal(position);
		}

	}

	/**
	 * Nothing is sent until the user confirms; the negative button has a null listener, so it only
	 * dismisses the dialog.
	 */
	private void cancel() {
		new AlertDialog.Builder(mContext)
				.setTitle("取消订单").setMessage("您确认需要取消订单吗？")
				// 设置内容
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {// 设置确定按钮

					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelOrder();
					}

				}).setNegativeButton("取消", null).show();
	}

	/**
	 * The progress bar shown here is hidden again by cancelOrderCallback on every response path.
	 */
	private void cancelOrder() {
		((BaseActivity) mContext).showpBar(true);
		cancelPosition = position;
		String url = AjaxUrl.getUrl("canceledorderfromservice");

		Ajax cancelAjax = new Ajax(mContext);
		// The callback is named by a string that matches cancelOrderCallback below, so renaming
		// one means renaming the other.
		cancelAjax.callback = "cancelOrderCallback";

		List<AjaxModel> params = new ArrayList<AjaxModel>();
		
		params.add(new AjaxModel("SOSysNo", String.valueOf(soSysNo)));
		
		cancelAjax.ExecutPostJson(url, params, this);
	}

	/**
	 * Success needs HTTP 200, a non-null body and a passing response status; then the row at
	 * cancelPosition is updated. A parse failure shows a failure toast, a failing status goes to
	 * showResponseError, and a transport error goes to ajaxError.
	 */
	public void cancelOrderCallback(String url, JSONObject json, AjaxStatus status) {

		if (status.getCode() == 200 && json != null) {
			try {
				ResponseInfo<OrderCancel> response = new ResponseInfo<OrderCancel>();

				response = gson.fromJson(json.toString(),
						new TypeToken<ResponseInfo<OrderCancel>>() {
						}.getType());

				ResponseStatusInfo responseStatus = response.getResponseStatus();
				OrderCancel entity = response.getEntity();
				if (ResponseUtil.checkResponse(responseStatus)) {
					// "-2" is passed on as the new status of the cancelled order's row, which the
					// list's rebind then shows, even when this view now shows another order.
					((OrderListActivity) mContext).UpdateOrderList(cancelPosition,
							OrderStatus.CustomerCancel);
					Toast.makeText(mContext, "取消成功", Toast.LENGTH_SHORT).show();
					
				} else {
					((OrderListActivity) mContext).showResponseError(LOG_TAG,
							responseStatus);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext,"取消失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			((OrderListActivity) mContext).ajaxError(LOG_TAG, status);
		}
		((BaseActivity) mContext).showpBar(false);

	}
}
