/*
 * Requests a coupon for a paid order and, when the server returns one, lets the customer share it.
 * createSoCoupon sends the request, and createSoCouponCallback parses the reply and shows a
 * MyShareRedPaperDialog with the coupon note. Confirming calls share, which keeps the coupon and
 * opens a list of share targets; picking one calls wxShare, which builds a receive-coupon web link
 * and hands it to WXHelper. The chosen coupon and target live in fields that shareLog later reads
 * to record the share.
 */
package com.daldevia.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.model.CreateSoCouponResponseDto;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.util.ActiveType;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.model.util.ShareToType;
import com.daldevia.model.util.ShareType;
import com.daldevia.usercontrol.MyShareRedPaperDialog;
import com.daldevia.usercontrol.ShareDialog;
import com.daldevia.userinterface.IMyDialogCancel;
import com.daldevia.userinterface.IMyDialogOK;
import com.daldevia.userinterface.IShareSelectListener;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;
import com.daldevia.wxutil.WXHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NetPayRedPaperProcess {
	private final static String LOG_TAG = NetPayRedPaperProcess.class.getName();

	private Activity mActivity;

	/**
	 * Set by share and read by wxShare and shareLog to build the link and the log entry.
	 */
	private CreateSoCouponResponseDto mCouponInfo;
	private String mUrl;
	/**
	 * The last target picked in the share list; it is compared with WXHelper.SHARE_TO_SESSION to
	 * choose the link page and the log type.
	 */
	private int shareTotype;
	private Dialog dialog;
	private View dialogLayout;
	private LayoutInflater dialogInflater;
	private ShareDialog shareDialog;

	public NetPayRedPaperProcess(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 生成纸质红包
	 * 
	 * @param SOSysNo
	 */
	public void createSoCoupon(String SOSysNo) {
		try {
			String url = AjaxUrl.getUrl("createsocouponservice");
			Ajax ajax = new Ajax(mActivity);
			// The reply handler is named by this string on the object passed to ExecutJson, so it
			// must match createSoCouponCallback.
			ajax.callback = "createSoCouponCallback";

			List<AjaxModel> params = new ArrayList<AjaxModel>();
			params.add(new AjaxModel("CustomerSysNo", String
					.valueOf(MyApplication.LoginCustomer.getSysNo())));
			params.add(new AjaxModel("SOSysNo", SOSysNo));
			params.add(new AjaxModel("ActiveType", ActiveType.NetPayRedPaper));

			ajax.ExecutJson(url, params, this);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 生成纸质红包回调
	 * 
	 * @param url
	 * @param json
	 * @param status
	 */
	public void createSoCouponCallback(String url, JSONObject json,
			AjaxStatus status) {
		if (status.getCode() == 200 && json != null) {
			try {

				Gson gson = new Gson();
				ResponseInfo<CreateSoCouponResponseDto> response = new ResponseInfo<CreateSoCouponResponseDto>();
				Type beanType = new TypeToken<ResponseInfo<CreateSoCouponResponseDto>>() {
				}.getType();
				response = gson.fromJson(json.toString(), beanType);

				ResponseStatusInfo responseStatus = response
						.getResponseStatus();
				CreateSoCouponResponseDto couponInfo = response.getEntity();

				// A passing status without an entity does nothing, and a failing status is only
				// logged, so the customer sees no dialog in either case.
				if (ResponseUtil.checkResponse(responseStatus)) {
					if (couponInfo != null) {
						showPayRedPaperMessage(couponInfo);
					}
				} else {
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

	/**
	 * 显示红包分享信息
	 * 
	 * @param couponInfo
	 */
	private void showPayRedPaperMessage(
			final CreateSoCouponResponseDto couponInfo) {
		MyShareRedPaperDialog myDialog = new MyShareRedPaperDialog(mActivity);
		myDialog.setonMyDialogOKListener(new IMyDialogOK() {
			@Override
			public void onMyDialogOK() {
				try {
					share(couponInfo);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		// The cancel listener is empty, so only confirming leads on to share.
		myDialog.setonMyDialogCancelListener(new IMyDialogCancel() {
			@Override
			public void onMyDialogCancel() {

			}
		});

		myDialog.show(couponInfo.getNote());
	}
	
	/**
	 * Inflates a fresh share layout on every share call and wires its selection to wxShare, so no
	 * earlier dialog's view is reused.
	 */
	private void initDialogView() {  
        dialogInflater = LayoutInflater.from(mActivity);  
        //获取自定义布局文件sharedialog.xml的视图  
        dialogLayout = dialogInflater.inflate(R.layout.sharedialog,  
                (ViewGroup) mActivity.findViewById(R.id.sharedialog_layout));  
         //获取自定义布局shareDialog中的控件  
        shareDialog = (ShareDialog) dialogLayout.findViewById(R.id.sharedialog_items);  
        shareDialog.setOnShareSelect(new IShareSelectListener() {
			
			@Override
			public void onShareSelect(int type) {
				shareTotype=type;
				wxShare();
				
			}
		});
    }  

	public void share(CreateSoCouponResponseDto couponInfo) {
		mCouponInfo=couponInfo;
	 
		initDialogView();  
		// The only button, labelled cancel, has no listener and just closes the dialog; picking a
		// target closes it in wxShare instead.
		dialog = new AlertDialog.Builder(mActivity)
				.setTitle("分享红包") 
				.setView(dialogLayout)
				.setPositiveButton("取消",null).create();  
        dialog.show();
	}
		private void wxShare() {
			try{
				dialog.dismiss();
				// The default page is receivecoupon; a session target switches to the
				// ReceiveCouponWXSceneSession page with the same ActiveSysNo and SoSysNo
				// parameters.
				mUrl = AjaxUrl.getWebUrl("receivecoupon","?ActiveSysNo="
						+ mCouponInfo.getActiveSysNo() + "&SoSysNo="
						+ mCouponInfo.getSOSysNo());
				if(shareTotype==WXHelper.SHARE_TO_SESSION)
					mUrl = AjaxUrl.getWebUrl("ReceiveCouponWXSceneSession",
							"?ActiveSysNo=" + mCouponInfo.getActiveSysNo()
							+ "&SoSysNo=" + mCouponInfo.getSOSysNo());
				
				// Appends the sharer's number with & when a query already exists and with ?
				// otherwise, so "...?ActiveSysNo=5&SoSysNo=9" becomes "...&SoSysNo=9&UserSysNo=42"
				// for customer 42.
				if (mUrl.contains("?")) {
					mUrl += "&UserSysNo="
							+ String.valueOf(MyApplication.LoginCustomer
									.getSysNo());
				} else {
					mUrl += "?UserSysNo="
							+ String.valueOf(MyApplication.LoginCustomer
									.getSysNo());
				}
				
				WXHelper wxHelper=new WXHelper(mActivity);
				String title="妙生活一大波红包来袭，新鲜美味任你享用，快来抢啊";
				String desc="享受舌尖的浪漫，打造高品质生活，红包惊喜乐不停";
				if(desc==null||desc.length()==0){
					desc="妙生活-领鲜到家!";
				}
				// The launcher icon bitmap serves as the share thumbnail.
				Bitmap bmp=BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_launcher1);
				wxHelper.WXShare(mUrl,title, desc,bmp,shareTotype);

			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
		

	/**
	 * Needs share and a target pick to have run first, because it reads mCouponInfo and
	 * shareTotype; any target other than a session is logged as a timeline share.
	 */
	public void shareLog() {
		ShareLog sharelog = new ShareLog();
		String targetType=ShareToType.WXSceneTimeline;
		if(shareTotype==WXHelper.SHARE_TO_SESSION)
			targetType=ShareToType.WXSceneSession;
		sharelog.saveShareLog(mActivity, ShareType.NetPayRedPaper,
				String.valueOf(mCouponInfo.getSOSysNo()),targetType);
	}

}
