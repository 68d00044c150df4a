/*
 * Posts a share record to the save-share-log service. saveShareLog gathers the logged-in customer
 * number, the source number, and the source and target type codes with their display names from
 * ShareType and ShareToType. It then sends them with the callback name saveShareLogCallback and
 * passes this object along. The callback method does nothing with the reply.
 */
package com.daldevia.basic;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.model.util.ShareToType;
import com.daldevia.model.util.ShareType;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 分享记录生成类
 */
public class ShareLog {

	private static final String LOG_TAG = ShareLog.class.getName();
	private Context mContext;

	/**
	 * 执行保存分享记录操作
	 * 
	 * @param context
	 * @param sourceType
	 *            来源单据类型
	 * @param sourceSysNo
	 *            来源单号
	 * @param targetType
	 *            目标类型
	 */
	public void saveShareLog(Context context, String sourceType,
			String sourceSysNo, String targetType) {
		mContext = context;

		// Any exception while building or sending the request is printed and dropped, so the
		// caller gets no sign that the record was not sent.
		try {

			// 声明Ajax的内部对象
			Ajax ajax = new Ajax(context);
			// 用list对象来传递参数
			List<AjaxModel> lstModel = new ArrayList<AjaxModel>();
			// 添加参数
			lstModel.add(new AjaxModel("CustomerSysno", String
					.valueOf(MyApplication.LoginCustomer.getSysNo())));
			lstModel.add(new AjaxModel("SourceType", sourceType));
			lstModel.add(new AjaxModel("SourceTypeName",
					ShareType.Share_Type.get(sourceType)));
			lstModel.add(new AjaxModel("SourceSysNo", sourceSysNo));
			lstModel.add(new AjaxModel("TargetType", targetType));
			lstModel.add(new AjaxModel("TargetName",
					ShareToType.ShareTo_Type.get(targetType)));
			// 设置回调函数
			ajax.callback = "saveShareLogCallback";
			// 获取Url地址
			String url = AjaxUrl.getUrl("savesharelogservice");
			// 调用post方法执行查询
			ajax.ExecutPostJson(url, lstModel, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 执行保存分享记录回调函数
	 * 
	 * @param url
	 * @param json
	 * @param status
	 */
	public void saveShareLogCallback(String url, JSONObject json,
			AjaxStatus status) {

	}
}
