/*
 * Shows a customer's coupons and red papers in two fixed-height lists inside a scroll view, and
 * lets the user bind a new one by code. In browse mode onCreate requests the lists from the
 * getcardcouponservice endpoint, and getCouponListCallback hands the result to showListView. In
 * select mode the caller passes a CardCouponModel in the intent, the bind area is hidden, and
 * tapping a row returns its list type and position through setResult. bindCoupon posts the typed
 * code, and bindCouponCallback appends the returned coupon to the red-paper list through
 * refreshListView. selectType and selectPostion are shared by the intent, the adapters' highlight
 * and the returned result.
 */
package com.daldevia.app.people;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.app.order.OrderConfirmActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.CardCouponModel;
import com.daldevia.model.CouponModel;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.model.util.CouponType;
import com.daldevia.util.ListViewUtil;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CouponListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/** 返回 */
	private static final int btnbackId = R.id.couponlist_title_back;
	/** 绑定 */
	private static final int btnbindId = R.id.couponlist_bind_button;

	private static final String LOG_TAG = CouponListActivity.class.getName();
	/**
	 * Which list the preselected or chosen item belongs to, compared against CouponType values; -1
	 * when the intent gives none.
	 */
	private int selectType;
	/**
	 * Row index within that list; -1 leaves every row unhighlighted, since adapter positions start
	 * at 0.
	 */
	private int selectPostion;
	private String newTips;
	/**
	 * The same list object is handed to redPaperListAdapter, so refreshListView can append to it
	 * and then notify the adapter.
	 */
	private List<CouponModel> listredPaper;
	private List<CouponModel> listConpon;
	private CouponListAdapter couponListAdapter;
	/**
	 * Stays null until a non-empty red-paper list is first shown; refreshListView uses that to
	 * decide between creating the list and refreshing it.
	 */
	private CouponListAdapter redPaperListAdapter;
	private int bottom_height;

	// 控件
	private boolean isSelectAction;
	private Button btnback;
	private Button btnBind;

	private TextView txtBind;
	private RelativeLayout bindLayout;
	private ScrollView scrollView;

	private LinearLayout layout;
	private ListView couponListView;
	private ListView redPaperListView;
	private TextView textCouponTitle;
	private TextView textRedPaperTitle;
	private TextView textmemo;
	private TextView txtEmpty;

	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_couponlist);
			gson = new Gson();
			Intent intent = getIntent();
			// When true, the lists come from the intent instead of the server, binding is hidden,
			// and row taps return a result.
			isSelectAction = intent.getBooleanExtra("isSelectAction", false);
			selectType = intent.getIntExtra("selectType", -1);
			selectPostion = intent.getIntExtra("selectPostion", -1);

			// Views must be looked up before either branch below fills them.
			initView();
			initListView();
			if (!isSelectAction) {
				getCouponData();
			} else {

				// Select mode reuses the data the caller already holds, so no network request is
				// made.
				CardCouponModel cardCoupon = (CardCouponModel) intent
						.getSerializableExtra("CardCoupon");

				showListView(cardCoupon);
				bindLayout.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void onResume() {
		super.onResume();
	}

	/** 初始化控件 */
	private void initView() {
		btnback = (Button) findViewById(btnbackId);
		btnback.setOnClickListener(this);
		btnBind = (Button) findViewById(btnbindId);
		btnBind.setOnClickListener(this);
		txtBind = (TextView) findViewById(R.id.couponlist_bind_text);

		// Pressing Enter in the code field binds just like the button does; requiring ACTION_UP
		// with repeat count 0 fires once per key press, not on the down event or on key repeat.
		txtBind.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_UP)
						&& (event.getRepeatCount() == 0)) {
					bindCoupon();
					handled = true;
				}
				return handled;
			}
		});
		bindLayout = (RelativeLayout) findViewById(R.id.couponlist_layout_bind);

		scrollView = (ScrollView) findViewById(R.id.couponlist_scroll);

		bottom_height = (int) getResources().getDimension(
				R.dimen.couponlist_bottom);
	}

	private void initListView() {

		layout = (LinearLayout) findViewById(R.id.couponlist_layout);
		couponListView = (ListView) findViewById(R.id.couponlist_coupon);
		redPaperListView = (ListView) findViewById(R.id.couponlist_redpaper);

		// The tag holds the list's CouponType so onItemClick can tell which list a tapped row came
		// from.
		couponListView.setTag(CouponType.Coupon);
		couponListView.setOnItemClickListener(this);
		redPaperListView.setTag(CouponType.RedPaper);
		redPaperListView.setOnItemClickListener(this);
		textCouponTitle = (TextView) findViewById(R.id.couponlist_coupon_title);
		textRedPaperTitle = (TextView) findViewById(R.id.couponlist_redpaper_title);
		textmemo = (TextView) findViewById(R.id.couponlist_textmemo);
		txtEmpty = (TextView) findViewById(R.id.couponlist_coupon_empty);
	}

	/** 获取优惠券列表数据 */
	private void getCouponData() {
		showpBar(true);
		String url = AjaxUrl.getUrl("getcardcouponservice");
		Ajax ajax = new Ajax(this);
		// Names the public method below that receives the response, so the two names must stay in
		// step.
		ajax.callback = "getCouponListCallback";
		List<AjaxModel> params = new ArrayList<AjaxModel>();
		// Dereferences LoginCustomer directly, so a logged-in customer is required.
		params.add(new AjaxModel("CustomerSysNo", String
				.valueOf(MyApplication.LoginCustomer.getSysNo())));
		ajax.ExecutJson(url, params);
	}

	/** 获取优惠券列表数据回调方法 */
	public void getCouponListCallback(String url, JSONObject json,
			AjaxStatus status) {
		// Anything other than HTTP 200 with a JSON body goes to ajaxError; in every branch the
		// progress bar shown by getCouponData is hidden at the end.
		if (status.getCode() == 200 && json != null) {
			try {
				ResponseInfo<CardCouponModel> result = new ResponseInfo<CardCouponModel>();
				// The TypeToken keeps the generic entity type, so Gson builds a CardCouponModel
				// rather than a map.
				result = gson.fromJson(json.toString(),
						new TypeToken<ResponseInfo<CardCouponModel>>() {
						}.getType());
				ResponseStatusInfo responseStatus = result.getResponseStatus();
				CardCouponModel cardCoupon = result.getEntity();
				// A failed status is reported by showResponseError; a successful status with no
				// entity shows the empty text.
				if (ResponseUtil.checkResponse(responseStatus)) {
					if (cardCoupon != null) {
						showListView(cardCoupon);
					} else {

						showEmpty();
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

	/** 显示列表数据 */
	private void showListView(CardCouponModel cardCoupon) {
		newTips = cardCoupon.getNewsTip();

		listConpon = cardCoupon.getListCoupon();
		listredPaper = cardCoupon.getListRedPaper();
		// One non-empty list is enough to hide the empty text; for example, zero coupons and two
		// red papers still count as content.
		if ((listConpon != null && listConpon.size() > 0)
				|| (listredPaper != null && listredPaper.size() > 0)) {
			textmemo.setVisibility(View.VISIBLE);
			txtEmpty.setVisibility(View.GONE);
		} else {
			showEmpty();
		}
		// This check runs after the block above, so the memo is hidden whenever there is no tip,
		// even when the lists have entries.
		if (newTips != null && newTips.length() > 0) {
			textmemo.setText(newTips);
			textmemo.requestFocus();
		} else {
			textmemo.setVisibility(View.GONE);
		}

		// Each show method does nothing for a null or empty list, so that section's views stay as
		// the layout declares them.
		showConponList();

		showRedPaperList();

		// Runs after the list heights are set, so the page starts at the top.
		scrollView.smoothScrollTo(0, 0);
	}

	private void showRedPaperList() {
		if (listredPaper != null && listredPaper.size() > 0) {
			layout.setVisibility(View.VISIBLE);
			textRedPaperTitle.setVisibility(View.VISIBLE);
			redPaperListAdapter = new CouponListAdapter(listredPaper, this, CouponType.RedPaper);
			// Only the list matching the preselected type gets the highlight, so the same position
			// is not marked in both lists.
			if (selectType == CouponType.RedPaper) {
				redPaperListAdapter.setSelectItem(selectPostion);
			}
			redPaperListView.setAdapter(redPaperListAdapter);

			// The list sits inside a ScrollView, so its height is set to fit every row instead of
			// the list scrolling itself.
			setRedPaperListHight();
		}
	}

	private void showEmpty() {
		txtEmpty.setVisibility(View.VISIBLE);
	}

	private void showConponList() {
		if (listConpon != null && listConpon.size() > 0) {
			layout.setVisibility(View.VISIBLE);
			textCouponTitle.setVisibility(View.VISIBLE);
			couponListAdapter = new CouponListAdapter(listConpon, this, CouponType.Coupon);
			if (selectType == CouponType.Coupon) {
				couponListAdapter.setSelectItem(selectPostion);
			}
			couponListView.setAdapter(couponListAdapter);
			setCouponListHight();
		}
	}

	private void setRedPaperListHight() {
		// Assumes every row is as tall as row 0, which must exist; for example, 3 rows of 80px
		// with a 2px divider (after ListViewUtil.getDividerHeight) give 3*80 + 2*2 = 244.
		int size = listredPaper.size();
		View item = redPaperListAdapter.getView(0, null, redPaperListView);
		item.measure(0, 0);
		int Height = 0;
		Height = Height + item.getMeasuredHeight() * size;
		ViewGroup.LayoutParams params = redPaperListView.getLayoutParams();
		int dHeight = redPaperListView.getDividerHeight();
		dHeight = ListViewUtil.getDividerHeight(dHeight);
		// size rows have size - 1 dividers between them, so a single row adds no divider.
		params.height = Height + (size - 1) * dHeight;
		redPaperListView.setLayoutParams(params);
	}

	private void setCouponListHight() {
		// Same sizing as setRedPaperListHight, applied to the coupon list.
		int size = listConpon.size();
		View item = couponListAdapter.getView(0, null, couponListView);
		item.measure(0, 0);
		int Height = 0;
		Height = Height + item.getMeasuredHeight() * size;
		ViewGroup.LayoutParams params = couponListView.getLayoutParams();
		int dHeight = couponListView.getDividerHeight();
		dHeight = ListViewUtil.getDividerHeight(dHeight);

		params.height = Height + (size - 1) * dHeight;
		couponListView.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {

		Integer i = v.getId();
		// The cases compare against the static final ids, which is what lets them serve as switch
		// labels.
		switch (i) {
		case btnbackId:
			handleBack();
			break;
		case btnbindId:
			bindCoupon();
			break;

		}

	}

	private void refreshListView(CouponModel coupon) {
		// Clears the field and hides the keyboard so the next code can be typed fresh.
		txtBind.setText("");

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txtBind.getWindowToken(), 0);

		// Null when the server sent no red-paper list; the newly bound coupon then starts a new
		// one.
		if (listredPaper == null) {
			listredPaper = new ArrayList<CouponModel>();
		}
		// Every bound coupon goes into the red-paper list, whatever its type.
		listredPaper.add(coupon);
		txtEmpty.setVisibility(View.GONE);
		// 首个红包时列表尚未创建
		if (redPaperListAdapter == null) {
			showRedPaperList();
		} else {
			// The adapter holds this same list, so notifying it shows the new row, but the fixed
			// height must also be recomputed to make room for it.
			redPaperListAdapter.notifyDataSetChanged();
			setRedPaperListHight();
		}
	}

	/** 绑定优惠券 */
	private void bindCoupon() {
		// Whitespace-only input counts as empty and gets a toast instead of a request.
		if (txtBind.getText() != null
				&& txtBind.getText().toString().trim().length() != 0) {
			showpBar(true);
			String strCode = txtBind.getText().toString().trim();
			String url = AjaxUrl.getUrl("bindingcouponservice");
			Ajax ajax = new Ajax(this);
			ajax.callback = "bindCouponCallback";
			List<AjaxModel> params = new ArrayList<AjaxModel>();
			params.add(new AjaxModel("CustomerSysNo", String
					.valueOf(MyApplication.LoginCustomer.getSysNo())));
			// The trimmed code is sent, so surrounding spaces never reach the server.
			params.add(new AjaxModel("CouponCode", strCode));
			ajax.ExecutJson(url, params);
		} else {
			Toast.makeText(this, "请输入正确的红包卡券号", Toast.LENGTH_SHORT).show();
			txtBind.setFocusable(true);
		}
	}

	/** 绑定优惠券回调方法 */
	public void bindCouponCallback(String url, JSONObject json, AjaxStatus status) {
		// Mirrors getCouponListCallback: a non-200 status or missing JSON goes to ajaxError, and
		// the progress bar is hidden in every case.
		if (status.getCode() == 200 && json != null) {
			try {
				ResponseInfo<CouponModel> result = new ResponseInfo<CouponModel>();
				result = gson.fromJson(json.toString(),
						new TypeToken<ResponseInfo<CouponModel>>() {
						}.getType());
				ResponseStatusInfo responseStatus = result.getResponseStatus();
				CouponModel coupon = result.getEntity();
				if (ResponseUtil.checkResponse(responseStatus)) {
					// A successful status without an entity neither updates the list nor shows a
					// message.
					if (coupon != null) {
						refreshListView(coupon);
						Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();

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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {

			// Taps have no effect in browse mode.
			if (isSelectAction) {
				// The tag set in initListView identifies the list; the cast relies on it being an
				// Integer.
				selectType = (Integer) parent.getTag();
				selectPostion = position;
				ReturnBack();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void ReturnBack() {

		try {

			if (isSelectAction) {
				// The intent only carries the result extras back to the caller; setResult does not
				// start OrderConfirmActivity.
				Intent it = new Intent(this, OrderConfirmActivity.class);
				it.putExtra("selectType", selectType);
				it.putExtra("selectPostion", selectPostion);
				setResult(RESULT_OK, it);
			}
			// The activity closes right after the result is set.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
