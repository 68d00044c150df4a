/*
 * Shows the products of one order with their appeal state, fetched from the service by order
 * number and logged-in customer. Picking a row calls buttonClick, which opens ReportAppealActivity
 * when the product's status is CanAppeal and AppealDetailActivity otherwise. Filing an appeal is
 * started for result with request code 1, and an OK result reloads the order so the statuses
 * refresh. A failed service status or a parse exception finishes this screen, while an HTTP error
 * is only reported.
 */
package com.daldevia.app.appeal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.OrderAppealInfo;
import com.daldevia.model.OrderAppealProductInfo;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.model.util.OrderAppealStatus;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderAppealActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final String LOG_TAG =  OrderAppealActivity.class.getName();
	private ListView detialView;
	private Button btnback;
	private OrderAppealProductAdapter orderAppealProductAdapter; 
	private Gson gson;
	/**
	 * The order number from the intent; it is sent with each request and passed on to the report
	 * screen.
	 */
	private String soSysNo;
	private List<OrderAppealProductInfo> products;
	private OrderAppealInfo orderInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_orderappeal);

			gson = new Gson();
			soSysNo = getIntent().getStringExtra("SOSysNo");
			initButton();
			initView();
			getOrderAppeal();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initButton()
	{
		btnback = (Button) findViewById(R.id.orderappeal_title_back);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderAppealActivity.this.finish();
			}
		});
	}
	
	private void initView()
	{
		detialView = (ListView) findViewById(R.id.orderappeal_listdetail);
		detialView.setOnItemClickListener(this);
	}

	private void getOrderAppeal()
	{
		String url = AjaxUrl.getUrl("GetToSOAppealService");
		Ajax ajax = new Ajax(this);
		ajax.callback = "getOrderAppealCallback";
		List<AjaxModel> params = new ArrayList<AjaxModel>();
		params.add(new AjaxModel("CustomerSysNo",String.valueOf(MyApplication.LoginCustomer.getSysNo())));
		params.add(new AjaxModel("SOSysNo",soSysNo));
		ajax.ExecutJson(url, params);
	}
	/**
	 * A successful status with a null entity leaves the list as it was, with no message.
	 */
	public void getOrderAppealCallback(String url, JSONObject json, AjaxStatus status) {
		
		if (status.getCode() == 200 && json != null) {
			try {
				ResponseInfo<OrderAppealInfo> response = new ResponseInfo<OrderAppealInfo>();
				response = gson.fromJson(json.toString(),
						new TypeToken<ResponseInfo<OrderAppealInfo>>() {
						}.getType());

				ResponseStatusInfo responseStatus = response.getResponseStatus();
				orderInfo = response.getEntity();
				if (ResponseUtil.checkResponse(responseStatus)) {
					if(orderInfo !=null)
					{
						showData();
					}
				} else {
					showResponseError(LOG_TAG, responseStatus);
					// The screen closes after an error status, since it has nothing to show.
					this.finish();
				}
			} catch (Exception e) {
				 e.printStackTrace();
				 this.finish();
			}
		} else {
			ajaxError(LOG_TAG, status);
		}
	}

	private void showData()
	{
		products = orderInfo.getProducts();
		showProduct();
	}
	
	/**
	 * Reads from orderInfo's product list, which is the list bound to the adapter whenever it held
	 * any rows, so the position matches the tapped row.
	 */
	public void buttonClick(int position)
	{
		OrderAppealProductInfo detail = orderInfo.getProducts().get(position);
		if(detail.getStatus() == OrderAppealStatus.CanAppeal)
		{
			toReportAppeal(detail);
		}
		else
		{
			toAppealDetail(detail);
		}
	}
	public void toReportAppeal(OrderAppealProductInfo itemInfo) {
		Intent it = new Intent(this, ReportAppealActivity.class);
		Bundle mBundle = new Bundle();  
		mBundle.putString("SOSysNo", soSysNo);
		mBundle.putSerializable("ItemInfo", itemInfo);  
		it.putExtras(mBundle);
		// Request code 1 is the value onActivityResult checks before reloading.
		startActivityForResult(it,1);
	}
	
	public void toAppealDetail(OrderAppealProductInfo itemInfo) {
		Intent it = new Intent(this, AppealDetailActivity.class);
		Bundle mBundle = new Bundle();  
		// Only the appeal number is passed, so AppealDetailActivity finds no appeal object and
		// fetches the appeal itself.
		mBundle.putString("AppealSysNo", String.valueOf(itemInfo.getAppealSysNo()));  
		it.putExtras(mBundle);
		startActivity(it);
	}
	private void showProduct() {		
		// A null or empty product list becomes a new empty list, so the adapter always gets a
		// non-null list.
		if (products == null || products.size() ==0) {
			products = new ArrayList<OrderAppealProductInfo>();
		}
		orderAppealProductAdapter = new OrderAppealProductAdapter(products, this,true);
		detialView.setAdapter(orderAppealProductAdapter); 
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		buttonClick(position);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or a non-OK result leaves the current list unchanged; a reload
		// builds a fresh adapter through showProduct.
		if(requestCode == 1 && resultCode == RESULT_OK)
		{
			getOrderAppeal();
		}
		
	}
}
