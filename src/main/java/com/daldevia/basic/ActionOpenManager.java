/*
 * Turns a marketing link's query string into an ActionOpenData held in MyApplication, and later
 * opens the screen it points to. mktSMSProcess parses the link and stores the data, setting
 * MyApplication.IsActionOpen only when an open type is present. handleIntent then reports an
 * OpenApp log for any stored data; if the flag is set, it clears the flag and launches the target
 * through showActionIntent. getIntent maps the open type to an activity, and reportMKTOperationLog
 * posts the log entry to the server.
 */
package com.daldevia.basic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.androidquery.callback.AjaxStatus;
import com.daldevia.app.bar.BarDetailActivity;
import com.daldevia.app.base.WebViewActivity;
import com.daldevia.app.item.ItemDetailActivity;
import com.daldevia.app.main.MainActivity;
import com.daldevia.model.ActionOpenData;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.model.util.MKTOperationLogType;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ActionOpenManager {

	private static final String LOG_TAG = ActionOpenManager.class.getName();
	
	public void mktSMSProcess(Context context,String data){
		
		try {
			
			// Parameter names are matched in any case; their values, such as a web url, keep theirs.
			Uri uri = Uri.parse(data);
			Map<String, String> query = new HashMap<String, String>();
			// If a name occurs twice in different letter case, the later one overwrites the first;
			// getQueryParameter returns the first value for that exact name.
			for (String name : uri.getQueryParameterNames()) {
				query.put(name.toLowerCase(), uri.getQueryParameter(name));
			}
			
			ActionOpenData openData = new ActionOpenData();
			openData.setType(query.get("sourcetype"));
			openData.setBusinessNo(query.get("batchno"));
			openData.setNote(data);
			
			String openType = query.get("opentype");
			if(!TextUtils.isEmpty(openType)){
				// A non-numeric opentype throws here, and the catch then skips the assignment to
				// MyApplication.actionOpenData, so nothing is stored and the flag stays unset.
				openData.setOpenType(Integer.parseInt(openType));
				openData.setSysNo(query.get("sysno"));
				openData.setUrl(query.get("url"));
				openData.setTitle(query.get("title"));

				MyApplication.IsActionOpen = true;
			}
			
			MyApplication.actionOpenData = openData;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void handleIntent(Context context){
		
		// The open is logged whenever data was stored, even when there is no screen to open.
		if(MyApplication.actionOpenData != null ){
			this.reportMKTOperationLog(context, MyApplication.actionOpenData.getType(), MKTOperationLogType.OpenApp, 
					MyApplication.actionOpenData.getBusinessNo(), MyApplication.actionOpenData.getNote());
		}
		
		if(MyApplication.IsActionOpen && MyApplication.actionOpenData != null){
			
			// Cleared before launching so that the same link is not opened twice.
			MyApplication.IsActionOpen = false;
			showActionIntent(context, MyApplication.actionOpenData);
		}
		
	}
	
	public void showActionIntent(Context context,ActionOpenData opendata){
		
		Intent intent = getIntent(context,opendata);
		// The stored data is cleared even when no intent matches, so a link is acted on at most
		// once.
		MyApplication.actionOpenData = null;
		
		if(intent != null){
			// Starting an activity from the application context, which is not an activity, needs
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(intent);
		}
	}
	
	public Intent getIntent(Context context,ActionOpenData opendata){
		
		Intent intent = null;
		
		if(opendata != null){
			
			// The open types are checked one after another, but only one can equal the stored
			// value, so at most one branch builds an intent. OnlyOpenApp, Promotion and any
			// unknown type return null. A product number must be all digits, and one too large for
			// an int makes parseInt throw out of this method.
			if((opendata.getOpenType() == ActionOpenType.Product)
					 && (opendata.getSysNo() != null && opendata.getSysNo().length() > 0 && TextUtils.isDigitsOnly(opendata.getSysNo()))){
				intent =new Intent(context, ItemDetailActivity.class);
				
				Bundle mBundle = new Bundle();  
				mBundle.putInt("ProductSysNo",Integer.parseInt(opendata.getSysNo()));
				intent.putExtras(mBundle);  
			}
			
			if((opendata.getOpenType() == ActionOpenType.FruitsBar)
					 && (opendata.getSysNo() != null && opendata.getSysNo().length() > 0)){
				
				intent = new Intent(context, BarDetailActivity.class);
				intent.putExtra("SysNo", opendata.getSysNo());
			}  
			
			if((opendata.getOpenType() == ActionOpenType.Web)
					 && (opendata.getUrl() != null && opendata.getUrl().length() > 0)){
				intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("Url",opendata.getUrl());
				
				String title = opendata.getTitle();
				// A missing title, or one longer than four characters, is replaced by the default;
				// a five-character title therefore shows the default.
				if(title == null || title.length() == 0 || title.length() > 4){
					title = "鲜果坊";
				}
				intent.putExtra("Title",title);
			}
			
			if(opendata.getOpenType() == ActionOpenType.MyCenter){
				
				intent = new Intent(context,MainActivity.class);
				// The flag is set as soon as the intent is built, before any activity starts.
				MyApplication.IsNotificationToPeople = true;
			}
			
		}
		
		return intent;
	}
	
	public class ActionOpenType {
		
		public static final int OnlyOpenApp =1;
		public static final int Product =2;
		public static final int FruitsBar =3;
		public static final int Promotion =4;
		public static final int Web =5;
		public static final int MyCenter =6;
		
	}
	
	public void reportMKTOperationLog(Context context,String type,String operationType,String businessNo,String note){
		
		try{
			Ajax ajax = new Ajax(context);
			List<AjaxModel> params = new ArrayList<AjaxModel>();
			
			// A blank type or business number is sent as "0", while an empty note is left out
			// entirely.
			if(!TextUtils.isEmpty(type)){
				params.add(new AjaxModel("Type", type));
			} else{
				params.add(new AjaxModel("Type", "0"));
			}
			if(!TextUtils.isEmpty(businessNo)){
				params.add(new AjaxModel("BusinessNo", businessNo));
			}else{
				params.add(new AjaxModel("BusinessNo", "0"));
			}
			
			params.add(new AjaxModel("OperationType", operationType));
			
			if(!TextUtils.isEmpty(note)){
				params.add(new AjaxModel("Note", note));
			}
			
			// The named callback below checks the status but takes no further action.
			ajax.callback = "reportMKTOperationLogCallback";
			String url = AjaxUrl.getUrl("ReportMKTOperationLogService");
			ajax.ExecutPostJson(url, params,context);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void reportMKTOperationLogCallback(String url, JSONObject json, AjaxStatus status){
		
		if(status.getCode() == 200 && json != null){
			
		}
	}
}
