/*
 * Reports to the server that the logged-in customer visited a store, sending the customer's number
 * and ID with the store number as a JSON POST. The reply arrives later in
 * reportAccessStoreCallback, which only checks it and logs failures. Nothing is returned to the
 * caller, and a success changes no state.
 */
package com.daldevia.basic;

import android.content.Context;
import android.util.Log;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.ResultInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CustomerAccessStore {
	private static final String LOG_TAG = CustomerAccessStore.class.getName();

	private Context mContext;

	public CustomerAccessStore(Context context) {
		mContext = context;
	}

	/**
	 * 报告访问的供应商
	 * 
	 * @param storeSysNo
	 */
	public void reportAccessStore(int storeSysNo) {
		try {
			String url = AjaxUrl.getUrl("CustomerAccessStoreService");
			Ajax ajax = new Ajax(mContext);
			// The reply handler is named by this string on the object passed to ExecutPostJson, so
			// it must match the public callback method below exactly.
			ajax.callback = "reportAccessStoreCallback";

			List<AjaxModel> params = new ArrayList<AjaxModel>();
			// Reads the shared MyApplication.LoginCustomer, which MyApplication.start fills in,
			// with SysNo -1 when no customer is stored.
			params.add(new AjaxModel("CustomerSysNo", String
					.valueOf(MyApplication.LoginCustomer.getSysNo())));
			params.add(new AjaxModel("CustomerID",
					MyApplication.LoginCustomer.getCustomerID()));
			params.add(new AjaxModel("StoreSysNo", String.valueOf(storeSysNo)));

			ajax.ExecutPostJson(url, params, this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * 报告访问的供应商回调
	 * 
	 * @param url
	 * @param json
	 * @param status
	 */
	public void reportAccessStoreCallback(String url, JSONObject json,
			AjaxStatus status) {
		if (status.getCode() == 200 && json != null) {
			try {

				Gson gson = new Gson();
				ResponseInfo<ResultInfo> response = new ResponseInfo<ResultInfo>();
				// The anonymous TypeToken subclass keeps the generic ResultInfo argument, which a
				// plain class literal would lose, so Gson can build the nested entity.
				Type beanType = new TypeToken<ResponseInfo<ResultInfo>>() {
				}.getType();
				response = gson.fromJson(json.toString(), beanType);

				ResponseStatusInfo responseStatus = response
						.getResponseStatus();

				// A failed status check or an entity whose result flag is false counts as a
				// service error and is only logged; a missing entity after a passing check throws
				// and lands in the catch below.
				if (!ResponseUtil.checkResponse(responseStatus)
						|| !response.getEntity().isResult()) {
					Log.e(LOG_TAG, String.format("访问服务出错，错误号： %1$s，错误： %2$s",
							responseStatus.getErrorCode(),
							responseStatus.getMessage()));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(this.getClass().getName(), String.format(
					"连接服务出错，错误号： %1$s，错误： %2$s", status.getCode(),
					status.getError()));
		}
	}
}
