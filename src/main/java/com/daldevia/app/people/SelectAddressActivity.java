/*
 * Lists the logged-in customer's addresses from a server call and works in two modes set by the
 * IsSelect intent extra. In select mode a tap picks an address and hands it back to the caller as
 * the activity result; otherwise a tap opens it for editing and a long press offers deletion. Each
 * Ajax request names the public method that receives the reply through its callback field, and
 * replies are parsed with Gson into ResponseInfo. Adding and editing happen in AddressAddActivity,
 * started for a result; RESULT_OK reloads the list with isEdit set, and an empty first load sends
 * the user straight to the add screen.
 */
package com.daldevia.app.people;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.app.order.OrderConfirmActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.AddressInfo;
import com.daldevia.model.DeleteInfo;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.usercontrol.ScrollListviewDelete;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectAddressActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String LOG_TAG = SelectAddressActivity.class
			.getName();
	
	private static final int btnbackId = R.id.selectaddress_title_back;
	private static final int btnaddId = R.id.selectaddress_title_add;
	
	private ScrollListviewDelete addressView;
	
	private Button btnback;
	private Button btnadd;


	private Gson gson;
	private List<AddressInfo> listAddress;

	/**
	 * Hold the pending delete between the request and deleteAddressCallback; a second delete
	 * started before the reply arrives overwrites them.
	 */
	private int deletePosition;
	private int deleteSysNo;
	
	/**
	 * Set when the first load returned no list, so that cancelling the add screen in
	 * onActivityResult closes this screen too.
	 */
	private boolean addressIsNull;
	
	private ListAddressAdapter addressAdapter;
	
	/**
	 * Starts as the address the caller passed under SelectAddress, then becomes the tapped one;
	 * ReturnBack hands this value back.
	 */
	private AddressInfo selectaddress;
	private int selectId;
	
	private boolean isSelect;
	/**
	 * True once a child screen returned RESULT_OK, so a reload with no list does not reopen the
	 * add screen, and a single address can be returned without a tap.
	 */
	private boolean isEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_selectaddress);

			Intent it = getIntent();
			selectaddress = (AddressInfo) it.getSerializableExtra("SelectAddress");
			isSelect = it.getBooleanExtra("IsSelect", false);
			gson = new Gson();

			//初始化控件
			initListAddress();
			initButton();
			
			//取得地址列表
			isEdit = false;
			getAddressList();


		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	

	// 初始化地址列表
	private void initListAddress() {
		
		addressView = (ScrollListviewDelete) findViewById(R.id.select_addresslist);
		selectByItemClick();
		
		// Long-press deletion is wired only outside select mode.
		if(!isSelect)
			deleteByItemLongClick();
	}
	
	private void selectByItemClick() {
		addressView.setOnItemClickListener(new ScrollListviewDelete.ItemClickListener() {

			@Override
			public void onItemClick(int position) {
				 try {
					 selectaddress = listAddress.get(position);
					 
					 if(!isSelect)
						 ToEditAddress(selectaddress);
					 else
					 {
						 // Highlights the tapped row, then returns right away through ReturnBack.
						 addressAdapter.setSelectItem(position);
						 addressAdapter.notifyDataSetInvalidated();
						 selectId = selectaddress.getSysNo();
						 
						 ReturnBack();
					 }

				 } catch (Exception ex) {
					 ex.printStackTrace();
				 }
			}
		});
	}


	private void deleteByItemLongClick() {
		addressView.setOnItemLongClickListener(new ScrollListviewDelete.ItemLongClickListener() {

			@Override
			public void onItemLongClick(final int position) {
				 try {

					 new AlertDialog.Builder(SelectAddressActivity.this)
					 .setTitle("删除地址")
					 .setMessage("确定需要删除该地址？")
					 .setPositiveButton("确定",
					 new DialogInterface.OnClickListener() {
					
					 @Override
					 public void onClick(DialogInterface dialog, int which) {
						 deleteAddress(position);
					
					 }
					 })
					 .setNegativeButton("取消",
					 null).show();

				 } catch (Exception ex) {
					 ex.printStackTrace();
				 }
			}
		});
	}

	// 取得地址列表
	private void getAddressList() {

		String url = AjaxUrl.getUrl("getcustomeraddressservice");
		Ajax ajax = new Ajax(this);
		ajax.callback = "getAddressListCallback";

		List<AjaxModel> params = new ArrayList<AjaxModel>();

		// CustomerSysNo is read from MyApplication.LoginCustomer, which must be set before this
		// screen opens.
		params.add(new AjaxModel("CustomerSysNo", String
				.valueOf(MyApplication.LoginCustomer.getSysNo())));

		ajax.ExecutJson(url, params);
		
	}
	

	/**
	 * Parses the reply only for HTTP 200 with a body; any other status goes to ajaxError.
	 * listAddress is replaced by the parsed entity before the status check. A null entity with a
	 * good status opens the add screen on the first load (isEdit false); after an edit, nothing is
	 * redrawn.
	 */
	public void getAddressListCallback(String url, JSONObject json, AjaxStatus status) {
		if (status.getCode() == 200 && json != null) {
			try {
				
				ResponseInfo<List<AddressInfo>> response = new ResponseInfo<List<AddressInfo>>();
				
				response = gson.fromJson(json.toString(), new TypeToken<ResponseInfo<List<AddressInfo>>>() {}.getType());

				// 返回状态
				ResponseStatusInfo responseStatus = response.getResponseStatus();
				listAddress = response.getEntity();
				
				if (ResponseUtil.checkResponse(responseStatus)) {
					if (listAddress != null) {
						addressIsNull = false;
						showAddressList();
					} 
					else
					{
						if(!isEdit)
						{
							addressIsNull = true;
							ToAddAddress();
						}
					}
				}
				else
					showResponseError(LOG_TAG, responseStatus);				
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
			ajaxError(LOG_TAG, status);
	}
	

	/**
	 * Rebuilds the adapter on each load. The caller's address is matched by SysNo, not by object,
	 * because the list holds freshly parsed objects: a passed address with SysNo 7 found at index
	 * 2 highlights row 2.
	 */
	private void showAddressList() {
		addressAdapter = new ListAddressAdapter(listAddress,
				this, selectId, isSelect);
		addressView.setAdapter(addressAdapter);
		
		if(selectaddress != null)
		{
			for(int i=0;i<listAddress.size();i++)
			{
				if(selectaddress.getSysNo() == listAddress.get(i).getSysNo())
				{
					addressAdapter.setSelectItem(i);
					break;
				}
			}
		}
		
		// After an add or edit in select mode, a list with exactly one address leaves only one
		// choice, so that address is returned at once.
		if(listAddress.size() == 1)
		{
			if(isEdit)
			{
				if(isSelect)
				{
					selectaddress = listAddress.get(0);
					ReturnBack();
				}
			}
		}
	}

	private void initButton() {
		btnback = (Button) findViewById(btnbackId);
		btnback.setOnClickListener(this);
		
		btnadd = (Button) findViewById(btnaddId);
		btnadd.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			switch (id) {
			case btnbackId:
				ReturnBack();
				break;
			case btnaddId:
				ToAddAddress();
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only select mode sets a result. The selectaddress extra carries the chosen address, and the
	 * code is RESULT_CANCELED when none was passed in or tapped. The OrderConfirmActivity
	 * component in the intent starts nothing; setResult only delivers the extras to the caller.
	 */
	private void ReturnBack() {
		try {
			if(isSelect)
			{
				Intent it = new Intent(this,OrderConfirmActivity.class);
				
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("selectaddress", selectaddress);
				it.putExtras(mBundle); 
				setResult(selectaddress == null ? RESULT_CANCELED : RESULT_OK, it);
			}
			finish();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 删除ListAddress
	public void deleteAddress(int position) {
		// Row and SysNo are captured before the request because the callback only receives the
		// server reply and must know which row to remove.
		deletePosition = position;
		deleteSysNo = listAddress.get(position).getSysNo();

		deleteAddress();
	}

	/**
	 * Shows the progress bar and posts the SysNo to the delete service; deleteAddressCallback
	 * hides the bar again.
	 */
	private void deleteAddress() {
		try {
			showpBar(true);
						
			String url = AjaxUrl.getUrl("deletecustomeraddressservice");
			Ajax ajax = new Ajax(this);
			ajax.callback = "deleteAddressCallback";
	
			List<AjaxModel> params = new ArrayList<AjaxModel>();
	
			params.add(new AjaxModel("SysNo", String.valueOf(deleteSysNo)));
			
			ajax.ExecutPostJson(url, params);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The row is removed locally only when the status check passes and the entity reports
	 * IsDelete; that path hides the progress bar and returns early. Every other path, including a
	 * parse exception, falls through to the hide at the end.
	 */
	public void deleteAddressCallback(String url, JSONObject json,
			AjaxStatus status) {

		if (status.getCode() == 200 && json != null) {
			try {
				ResponseInfo<DeleteInfo> response = new ResponseInfo<DeleteInfo>();
				
				response = gson.fromJson(json.toString(), new TypeToken<ResponseInfo<DeleteInfo>>() {}.getType());

				// 返回状态
				ResponseStatusInfo responseStatus = response.getResponseStatus();
				DeleteInfo deleteInfo = response.getEntity();
				
				if (ResponseUtil.checkResponse(responseStatus)) {
					if (deleteInfo != null && deleteInfo.isIsDelete()) {
						listAddress.remove(deletePosition);
						addressAdapter.notifyDataSetChanged();
						ListAddressAdapter.ItemDeleteReset();
						
						showpBar(false);
						return;
					}
				}
				else
					showResponseError(LOG_TAG, responseStatus);
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		else
			ajaxError(LOG_TAG, status);
		
		showpBar(false);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			
			ReturnBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Request code 0 is shared with editing; onActivityResult checks only the result code.
	 */
	private void ToAddAddress(){
		Intent it = new Intent(this,AddressAddActivity.class);
		startActivityForResult(it, 0);
	}
	
	public void ToEditAddress(AddressInfo addressInfo)
	{
		try
		{
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("AddressInfo", addressInfo);
			mBundle.putBoolean("EditFlag", true);
			
			Intent it = new Intent(this,AddressAddActivity.class);
			it.putExtras(mBundle);
			startActivityForResult(it, 0);			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * RESULT_OK from adding or editing reloads the list with isEdit true. Any other result matters
	 * only when the first load was empty: then this screen closes too, through ReturnBack.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			isEdit = true;
			getAddressList();
	    }
		else {
			if(addressIsNull)
				ReturnBack();
		}
	}
}
