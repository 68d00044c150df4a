/*
 * Lets the user pick a payment method for a given shipping type and returns that choice to the
 * caller. onCreate reads the current selection and the shipping type from the intent, wires up the
 * list and back button, then requests the pay types. The callback fills the list and highlights
 * the row whose SysNo matches the current selection. Picking a different row, the back button and
 * the hardware back key all go through ReturnBack, which sets a result only when a positive
 * selection exists, then finishes.
 */
package com.daldevia.app.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.model.PayTypeInfo;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PayTypeActivity extends BaseActivity{
	private static final String LOG_TAG = PayTypeActivity.class.getName();

	private Gson gson;
	/**
	 * Current choice; only values above zero count as a selection and produce a result.
	 */
	private int selectSysNo;
	private String shipTypeSysNo;

	// view
	private ListView payTypeView;

	// data
	private List<PayTypeInfo> listpayType;
	private ListPayTypeAdapter payTypeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_paytype);
			Intent it = getIntent();
			// The extra must hold a decimal integer; otherwise parseInt throws, and the catch
			// skips initView and the pay-type request.
			selectSysNo = Integer.parseInt(it.getStringExtra("selectSysNo"));
			shipTypeSysNo =  it.getStringExtra("ShipTypeSysNo");
			gson = new Gson();
			initView();
			GetPayType();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void GetPayType() {
		String url = AjaxUrl.getUrl("getpaytypebyshiptypeservice");

		Ajax ajax = new Ajax(this);
		ajax.callback = "GetPayTypeCallback";

		List<AjaxModel> params = new ArrayList<AjaxModel>();
		params.add(new AjaxModel("ShipTypeSysNo", shipTypeSysNo));

		ajax.ExecutJson(url, params);
	}

	/**
	 * Shows the list and returns early only for a passing status with a non-null entity. A failing
	 * status or a transport error is reported first, and a parse exception leaves listpayType
	 * unchanged.
	 */
	public void GetPayTypeCallback(String url, JSONObject json, AjaxStatus status) {
		if (status.getCode() == 200 && json != null) {
			try {
				ResponseInfo<List<PayTypeInfo>> response = new ResponseInfo<List<PayTypeInfo>>();
				response = gson.fromJson(json.toString(),
						new TypeToken<ResponseInfo<List<PayTypeInfo>>>() {
						}.getType());

				ResponseStatusInfo responseStatus = response.getResponseStatus();
				listpayType = response.getEntity();

				if (ResponseUtil.checkResponse(responseStatus)) {
					if (listpayType != null) {
						showListPayType();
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
		 // Reached on every path except the early return, so the list view always gets an adapter,
		 // which is empty if nothing loaded.
		 showListPayType();
	}

	private void showListPayType() {
		if (listpayType == null) {
			listpayType = new ArrayList<PayTypeInfo>();
		}
		payTypeAdapter = new ListPayTypeAdapter(listpayType, this,selectSysNo);
		payTypeView.setAdapter(payTypeAdapter);
		// Only the first row with a matching SysNo is highlighted; with no match, no row is
		// highlighted.
		if(selectSysNo > 0)
		{
			for (int i = 0; i < listpayType.size(); i++) {
				if(selectSysNo==listpayType.get(i).getSysNo())
				{
					payTypeAdapter.setSelectItem(i);
					break;
				}
			}
		}
	}

	private void initView() {
		payTypeView = (ListView) findViewById(R.id.paytype_list);
		payTypeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Tapping the type that is already selected does nothing; another type becomes
					// the selection and the screen closes at once.
					if(selectSysNo!=listpayType.get(position).getSysNo())
					{
						payTypeAdapter.setSelectItem(position);
						payTypeAdapter.notifyDataSetInvalidated();
						selectSysNo = listpayType.get(position).getSysNo();
						ReturnBack();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		Button btnback = (Button) findViewById(R.id.paytype_btn_back);
		btnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReturnBack();
			}
		});

	}
	
	private void ReturnBack()
	{
		try {
			// With no positive selection, setResult is never called, so the caller receives
			// RESULT_CANCELED.
			if(selectSysNo > 0){
				Intent it = new Intent(PayTypeActivity.this, OrderConfirmActivity.class);
				// The id goes back as a String under the same extra name that onCreate reads.
				it.putExtra("selectSysNo", String.valueOf(selectSysNo));
				PayTypeActivity.this.setResult(RESULT_OK, it);
			}
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event is handled here, so the choice is returned on back;
		// repeated key events fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ReturnBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
