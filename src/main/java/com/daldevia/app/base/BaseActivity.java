/*
 * Base activity for the app's screens. It fixes each screen that extends it to portrait with no
 * title bar, and refills the shared MyApplication login, store and config data on resume. It also
 * offers navigation helpers, error logging and toasts, one reusable progress dialog, and the
 * add-to-cart and payment flows. Screens hosted as tabs inside MainActivity reach it through
 * getParent() to switch tabs, update the cart badge and handle back. Network calls go through Ajax
 * with the callback given as a string, so each named method must keep its name and its (String,
 * JSONObject, AjaxStatus) signature. Payment data is fetched, handed to the pay step, and success
 * is reported back with the parsed signature.
 */
package com.daldevia.app.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.item.ItemDetailActivity;
import com.daldevia.app.login.LoginActivity;
import com.daldevia.app.main.CartActivity;
import com.daldevia.app.main.CollectActivity;
import com.daldevia.app.main.HomeActivity;
import com.daldevia.app.main.MainActivity;
import com.daldevia.app.main.SelectShopActivity;
import com.daldevia.app.order.PaySuccessActivity;
import com.daldevia.app.portal.PortalActivity;
import com.daldevia.app.search.SearchActivity;
import com.daldevia.basic.CheckLogin;
import com.daldevia.basic.CustomerAccessStore;
import com.daldevia.basic.LoginManager;
import com.daldevia.basic.MyApplication;
import com.daldevia.basic.ScannerResultProcess;
import com.daldevia.basic.ShoppingCart;
import com.daldevia.model.AddCartReutrnInfo;
import com.daldevia.model.CustomerDTO;
import com.daldevia.model.PayInfo;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.ResultInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.scanner.ScannerActivity;
import com.daldevia.usercontrol.MyProgressDialog;
import com.daldevia.util.DriverInfoManager;
import com.daldevia.util.SmartBarUtils;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;
import com.daldevia.wxutil.WXHelper;
import com.daldevia.wxutil.WxPayInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaseActivity extends Activity {
	// 标签
	private static final String LOG_TAG = BaseActivity.class.getName();

	/**
	 * One dialog per activity, created lazily by showpBar and reused for every later show and
	 * hide.
	 */
	private MyProgressDialog myDailog;

	/**
	 * Set when an add-to-cart was started from a scan; addCartCallback reads it to decide whether
	 * to switch to the cart tab and clears it when done.
	 */
	public boolean isScanerToCart;

	/**
	 * Footer view created by initLoadMore; it stays null until then, so showLoadMore must not be
	 * called first.
	 */
	protected View loadMoreView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Window features must be requested before any content is set, so subclasses have to
			// call super.onCreate before setContentView; the try keeps a failure here from
			// aborting creation.
			requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题栏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏显示
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void hiddenSmartBar() {
		if (DriverInfoManager.getSDKVersionNumber() >= Build.VERSION_CODES.HONEYCOMB) {
			SmartBarUtils.setActionBarTabsShowAtBottom(getActionBar(), true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Runs each time the screen comes to the front, not only on creation, so a null shared
			// field in MyApplication is refilled before the subclass uses it.
			checkApplication();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检验MyApplication的配置
	 */
	private boolean checkApplication() {

		// The portal, shop selection and home screens are skipped. For any other screen, if even
		// one of the three static fields is null, all three getters are called. The result is
		// always true.
		if (!(this instanceof PortalActivity) &&
				!(this instanceof SelectShopActivity) &&
				!(this instanceof HomeActivity) &&
				(MyApplication.LoginCustomer == null
						|| MyApplication.CustomerStore == null
						|| MyApplication.ConfigMap == null)) {
			MyApplication.getLoginCustomer();
			MyApplication.getCustomerStore();
			MyApplication.getConfigMap();
		}
		return true;
	}

	/**
	 * 重启应用，返回至 首页 页面
	 */
	public void restart() {
		Intent mStartActivity = new Intent(this, PortalActivity.class);
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mStartActivity);
		// The process is ended right after the start request, so nothing after this line runs.
		System.exit(0);
	}

	/**
	 * 跳转至主页面
	 */
	protected void toMain() {
		// Opens MainActivity, then finishes this screen so that back does not return here.
		ToMianActivity();
		this.finish();
	}

	/**
	 * 跳转至主页面
	 *
	 * 打开 MainActivity
	 */
	protected void ToMianActivity() {
		Intent it = new Intent(this, MainActivity.class);
		startActivity(it);
	}

	/**
	 * 跳转至登录页面
	 */
	protected void ToLoginActivity() {
		Intent it = new Intent(this, LoginActivity.class);
		startActivity(it);
	}

	/**
	 * 跳转至SelectShopActivity
	 */
	protected void ToSelectShopActivity() {
		Intent it = new Intent(this, SelectShopActivity.class);
		startActivity(it);
	}

	/**
	 * 跳转至SearchActivity
	 */
	protected void ToSearchActivity() {
		Intent it = new Intent(this, SearchActivity.class);
		startActivity(it);
	}

	/**
	 * 跳转至扫描
	 */
	protected void toScanner(String activityName) {
		// Only logged-in users reach the scanner. The caller's name goes in as FromActivity, and
		// the result comes back to onActivityResult with request code 11.
		if(CheckLogin.checkLogin(this)){
			Intent it = new Intent(this,ScannerActivity.class);
			it.putExtra("FromActivity", activityName);
			startActivityForResult(it,11);
		}

	}

	/**
	 * 隐藏键盘
	 *
	 * @param v
	 */
	protected void hideKeyInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		try {
			// Only the first key-down of a back press is handled; repeats from a held key go
			// straight to the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				// When handleBack returns false, the event also falls through to super.onKeyDown,
				// so the default back action still runs.
				if (handleBack()) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean handleBack() {
		// Inside MainActivity, the tab host decides what back does; a standalone screen finishes
		// itself and returns false.
		Activity parent = getParent();
		if (parent != null && parent instanceof MainActivity) {
			MainActivity pActivity = (MainActivity) parent;
			if (pActivity.handleBack()) {
				return true;
			}
		} else {
			finish();
		}
		return false;
	}



	/**
	 * Switches the hosting MainActivity to the given tab screen. It does nothing outside
	 * MainActivity and always returns false.
	 */
	public boolean showMain(Class<?> which) {
		Activity parent = getParent();
		if (parent != null && parent instanceof MainActivity) {
			MainActivity pActivity = (MainActivity) parent;
			pActivity.toSubActivity(which);
		}

		return false;
	}

	public boolean showMain(Class<?> which, int sysno) {
		Activity parent = getParent();
		if (parent != null && parent instanceof MainActivity) {
			MainActivity pActivity = (MainActivity) parent;
			pActivity.toSubActivity(which);
		}
		return false;
	}

	/**
	 * 展示错误提示
	 *
	 * @param tag
	 * @param status
	 */
	public void ajaxError(String tag, AjaxStatus status) {
		if (status != null) {
			Log.e(this.getClass().getName(),
					String.format("连接服务出错，错误号： %1$s，错误： %2$s", status.getCode(), status.getError()));
		} else {
			Log.e(this.getClass().getName(), "连接服务出错，请检查网络信号");
		}
		// The toast shows the same generic network message whether or not a status was given; only
		// the log carries the code and error.
		Toast.makeText(this, "连接服务出错，请检查网络信号", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 展示错误提示
	 *
	 * @param tag
	 * @param responseStatus
	 */
	public void showResponseError(String tag, ResponseStatusInfo responseStatus) {
		// responseStatus must not be null; the user sees the server's own message.
		Log.e(tag,
				String.format("访问服务出错，错误号： %1$s，错误： %2$s", responseStatus.getErrorCode(), responseStatus.getMessage()));
		Toast.makeText(this, responseStatus.getMessage(), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 展示错误提示
	 *
	 * @param tag
	 * @param status
	 */
	public void ajaxErrorNoToast(String tag, AjaxStatus status) {
		if (status != null) {
			Log.e(this.getClass().getName(),
					String.format("连接服务出错，错误号： %1$s，错误： %2$s", status.getCode(), status.getError()));
		} else {
			Log.e(this.getClass().getName(), "连接服务出错，请检查网络信号");
		}
	}

	/**
	 * 展示错误提示
	 *
	 * @param tag
	 * @param responseStatus
	 */
	public void showResponseErrorNoToast(String tag, ResponseStatusInfo responseStatus) {
		Log.e(tag,
				String.format("访问服务出错，错误号： %1$s，错误： %2$s", responseStatus.getErrorCode(), responseStatus.getMessage()));
	}

	/**
	 * 打开MainActivity
	 */
	public void ToHomeActivity(boolean isExit) {
		Intent it = new Intent(this, MainActivity.class);
		// MenuId selects which MainActivity tab opens.
		it.putExtra("MenuId", 1);
		startActivity(it);
		if (isExit) {
			// On exit, the cart count is zeroed and the badge redrawn before this screen closes.
			MyApplication.ShoppingCartCount = 0;
			showCartCount();
		}
		this.finish();
	}

	/**
	 * 打开购物车主画面
	 */
	public void ToCartActivity() {
		if(CheckLogin.checkLogin(this)){
			Intent it = new Intent(this, MainActivity.class);
			// Same MainActivity entry with MenuId 4, the cart screen per the doc comment above;
			// nothing happens unless the user is logged in.
			it.putExtra("MenuId", 4);
			startActivity(it);
			this.finish();
		}

	}

	/**
	 * 打开 我的收藏
	 */
	public void ToCollect() {
		if(CheckLogin.checkLogin(this)){
			Intent it = new Intent(this, CollectActivity.class);
			startActivity(it);
		}

	}

	/**
	 * 打开 WebViewActivity
	 */
	public void ToWebView(String Url) {
		Intent it = new Intent(this, WebViewActivity.class);
		it.putExtra("Url", Url);
		startActivity(it);
	}

	/**
	 * 打开 ItemDetailActivity
	 * @param ProductSysNo 商品编号
	 */
	public void ToItemDetail(int ProductSysNo) {
		Intent it = new Intent(this, ItemDetailActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt("ProductSysNo", ProductSysNo);
		it.putExtras(mBundle);
		startActivity(it);
	}

	/**
	 * 显示购物车图标
	 */
	public void showCartCount() {
		try {
			Activity parent = getParent();
			if (parent != null && parent instanceof MainActivity) {
				MainActivity pActivity = (MainActivity) parent;
				pActivity.showCartView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示系统通知
	 */
	public void showMainNotice() {
		try {
			Activity parent = getParent();
			if (parent != null && parent instanceof MainActivity) {
				MainActivity pActivity = (MainActivity) parent;
				pActivity.showNotice();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加购物车的返回函数
	 *
	 * @param url
	 * @param json
	 * @param status
	 */
	public void addCartCallback(String url, JSONObject json, AjaxStatus status) {

		// A non-200 status or a null body skips straight to the reset at the end of the method.
		if (status.getCode() == 200 && json != null) {

			try {
				Gson gson = new Gson();
				ResponseInfo<AddCartReutrnInfo> response = new ResponseInfo<AddCartReutrnInfo>();
				response = gson.fromJson(json.toString(), new TypeToken<ResponseInfo<AddCartReutrnInfo>>() {
				}.getType());
				ResponseStatusInfo responseStatus = response.getResponseStatus();
				AddCartReutrnInfo cartReutrnInfo = response.getEntity();
				if (ResponseUtil.checkResponse(responseStatus)) {
					if (cartReutrnInfo != null) {
						// The exact class is compared, so a subclass of CartActivity takes the
						// other branch. On the cart screen itself, onResume is run again instead
						// of showing a toast.
						if(this.getClass() == CartActivity.class){
							showpBar(false);
							onResume();
							return;
						}else{
							// On other screens, the server's product count becomes the shared cart
							// count and the badge is refreshed.
							MyApplication.ShoppingCartCount = cartReutrnInfo.getProductCount();
							showCartCount();
							Toast.makeText(this, "加入购物车成功", Toast.LENGTH_SHORT).show();
							if (isScanerToCart) {
								showMain(CartActivity.class);
							}
							showpBar(false);
							isScanerToCart = false;
							return;
						}
					}
				} else {
					showResponseError(this.getClass().getName(), responseStatus);
					// A failed add that started from a scan still moves to the cart tab when the
					// error code is 301402.
					if(isScanerToCart && responseStatus.getErrorCode() == 301402){
						showMain(CartActivity.class);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Reached on network failure, server error, a null entity or a parse exception; the scan
		// flag and progress bar are reset in each of these cases.
		isScanerToCart = false;
		showpBar(false);
	}

	/**
	 * 解析扫描返回的结果
	 *
	 * @param result
	 */
	protected void ScannerResult(String result) {
		ScannerResultProcess process = new ScannerResultProcess(this);
		process.ResultProcess(result);
	}

	/**
	 * 登录后的统一处理
	 */
	protected void LoginProcess(CustomerDTO customer, Boolean isPortal) {

		// The previous customer number is read before the shared customer is replaced, so a switch
		// of account can be detected.
		int oldSysNo = MyApplication.LoginCustomer.getSysNo();
		MyApplication.LoginCustomer = customer;
		LoginManager.SetActiveCustome(customer);

		// Account-dependent state is refreshed only when the customer is null or has changed:
		// notification settings are updated, and flags mark the invitation code and collections as
		// stale.
		if (MyApplication.LoginCustomer == null
				|| MyApplication.LoginCustomer.getSysNo() != oldSysNo) {

			// 更改系统通知接收
			MyApplication.changeNotifySettingInfo();

			// 邀请码过期
			MyApplication.InvitationCodeChange = true;

			// 收藏管理
			MyApplication.CollectChange = true;

			// Store access is reported only outside the portal flow and only when a store is
			// selected.
			if (!isPortal && MyApplication.CustomerStore != null) {
				CustomerAccessStore accessStore = new CustomerAccessStore(this);
				accessStore.reportAccessStore(MyApplication.CustomerStore.getSysNo());
			}
		}

		// From the portal, the user moves on to MainActivity and this screen closes; elsewhere,
		// the cart count is fetched for the new user.
		if (isPortal) {
			toMain();
		} else {
			getCartCount();
		}
	}

	/**
	 * 登录后获取购物车商品总数
	 */
	protected void getCartCount() {
		ShoppingCart shoppingCart = new ShoppingCart();
		shoppingCart.getCartCount(this);
	}

	/**
	 * 初始化加载更多视图
	 */
	protected void initLoadMore() {
		loadMoreView = getLayoutInflater().inflate(R.layout.listview_load, null);
	}

	/**
	 * 显示或隐藏加载更多视图
	 *
	 * @param bshow
	 */
	protected void showLoadMore(boolean bshow) {
		if (bshow) {
			// When shown, the footer has zero padding. When hidden, it is also shifted up 200
			// pixels so the list footer takes no room.
			loadMoreView.setVisibility(View.VISIBLE);
			loadMoreView.setPadding(0, 0, 0, 0);
		} else {
			loadMoreView.setVisibility(View.GONE);
			loadMoreView.setPadding(0, -200, 0, 0);
		}
	}

	/**
	 * 显示与关闭进度条
	 *
	 * @param bshow
	 */
	public void showpBar(boolean bshow) {
		showpBar(bshow, "正在处理，请稍候...", false);
	}

	/**
	 * 显示与关闭进度条
	 * @param bshow        显示或者关闭
	 * @param bTouchOutside   点击外部空白处 True:可以关闭  False:不可以关闭
	 */
	public void showpBar(boolean bshow,boolean bTouchOutside) {
		showpBar(bshow, "正在处理，请稍候...", bTouchOutside);
	}

	/**
	 * 显示与关闭进度条
	 *
	 * @param bshow
	 */
	public void showpBar(boolean bshow, String message) {
		showpBar(bshow, message, false);
	}

	/**
	 * 显示与关闭进度条
	 *
	 * @param bshow
	 */
	public void showpBar(boolean bshow, String message, boolean bTouchOutside) {

		// The touch-outside flag is applied only when the dialog is first created; later calls
		// with a different flag do not change it.
		if (myDailog == null) {
			myDailog = new MyProgressDialog(this);
			myDailog.setCanceledOnTouchOutside(bTouchOutside);
		}

		if (bshow) {
			myDailog.setMessage(message);
			myDailog.show();
		} else {
			if (myDailog != null) {
				myDailog.dismiss();
			}
		}
	}

	/**
	 * Requests the signed pay string for the order; the reply goes to getAliPayDataCallback, which
	 * closes the progress bar shown here.
	 */
	protected void getAliPayData(String soSysNo){
		showpBar(true);
		String url = AjaxUrl.getUrl("alipayservice");
		Ajax ajax = new Ajax(this);
		// The callback is named by string and must match the method name below exactly.
		ajax.callback = "getAliPayDataCallback";
		List<AjaxModel> params=new ArrayList<AjaxModel>();
		params.add(new AjaxModel("OrderSysNo",soSysNo));
		params.add(new AjaxModel("CustomerSysNo",String.valueOf(MyApplication.LoginCustomer.getSysNo())));
		ajax.ExecutJson(url, params,this);
	}

	public void getAliPayDataCallback(String url,JSONObject json,AjaxStatus status){
		if (status.getCode() == 200 && json != null) {

			try {
				Gson gson = new Gson();
				ResponseInfo<PayInfo> response = new ResponseInfo<PayInfo>();
				response = gson.fromJson(json.toString(), new TypeToken<ResponseInfo<PayInfo>>(){}.getType());
				ResponseStatusInfo responseStatus = response.getResponseStatus();
				PayInfo payInfo = response.getEntity();
				if (ResponseUtil.checkResponse(responseStatus)) {
					if(payInfo != null){
						// Payment starts only with a non-empty sign string; otherwise the callback
						// just closes the progress bar.
						if(payInfo.getSignString() != null && !payInfo.getSignString().equals(""))
							toAliPay(payInfo.getSignString());
					}
				}else{
					showResponseError(LOG_TAG, responseStatus);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// A parse failure is reported to the user as a failure to get payment data.
				Toast.makeText(this, "获取支付信息失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}else{
			ajaxError(LOG_TAG, status);
		}
		// Runs after every branch, errors included, so the dialog opened by getAliPayData always
		// closes.
		showpBar(false);
	}
	/*
	 * 调用支付宝SDK支付，此处不做处理
	 */
	public void toAliPay(final String orderInfo) {
	}

	// 支付成功后，跳转至支付成功页面
	public void toPaySuccess(double paySuccessTotal){
		Intent it = new Intent(this,PaySuccessActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putDouble("Amount", paySuccessTotal);
		it.putExtras(mBundle);
		startActivity(it);
	}

	/**
	 * 支付成功后报告支付宝的返回信息
	 */
	public void reportPaySuccess(String result,String soId){
		try {
			// Builds the text the signature covers by removing the sign_type and sign pairs.
			// Example: "a=1&sign_type=RSA&sign=XYZ" becomes "a=1&sign=XYZ", then "a=1"; getsign
			// below yields "XYZ".
			String preSignStr = removesign(removesign(result, "&sign_type="), "&sign=");
			String AlipaySign = getsign(result, "&sign=");
			String url = AjaxUrl.getUrl("alipaysuccessservice");
			Ajax ajax = new Ajax(this);
			ajax.callback = "getAliPaySuccessCallback";
			List<AjaxModel> params=new ArrayList<AjaxModel>();
			params.add(new AjaxModel("SOID",soId));
			params.add(new AjaxModel("preSignStr",preSignStr));
			params.add(new AjaxModel("AlipaySign",AlipaySign));
			params.add(new AjaxModel("Token",String.valueOf(MyApplication.LoginCustomer.getSessionID())));
			// Any exception while building or posting is printed, and the report is dropped
			// without telling the user.
			ajax.ExecutPostJson(url, params,this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理向服务器报告支付success后的返回值
	 * @param url
	 * @param json
	 * @param status
	 */
	public void getAliPaySuccessCallback(String url,JSONObject json,AjaxStatus status){
		if (status.getCode() == 200 && json != null) {

			try {
				Gson gson = new Gson();
				ResponseInfo<ResultInfo> response = new ResponseInfo<ResultInfo>();
				response = gson.fromJson(json.toString(), new TypeToken<ResponseInfo<ResultInfo>>(){}.getType());
				ResponseStatusInfo responseStatus = response.getResponseStatus();
				// Only failures are logged, with no toast shown.
				if (ResponseUtil.checkResponse(responseStatus)) {

				}else{
					showResponseErrorNoToast(LOG_TAG, responseStatus);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Log.e(this.getClass().getName(),
					String.format("连接服务出错，错误号： %1$s，错误： %2$s", status.getCode(),status.getError()));
		}
	}

	/**
	 * Removes the first occurrence of sign up to, but not including, the next '&'. If sign is
	 * missing or sits at index 0, the text is returned unchanged.
	 */
	private static String removesign(String signedText,String sign){
		String result="";
		int i1=signedText.indexOf(sign);
		if(i1>0){
			// The search starts one past the match so the '&' that begins sign itself is not found
			// again.
			int i2=signedText.indexOf("&",i1+1);
			if(i2>=0){
				result=signedText.substring(0, i1)+signedText.substring(i2, signedText.length());
			}
			else{
				result=signedText.substring(0, i1);
			}
		}
		else{
			result=signedText;
		}
		return result;
	}

	/**
	 * Returns the value after the first occurrence of sign, up to the next '&' or the end of the
	 * text; returns an empty string when sign is absent.
	 */
	private static String getsign(String signedText,String sign){
		String result="";
		int i1=signedText.indexOf(sign);
		if(i1<0){
			result="";
		}
		else{
			int i2=signedText.indexOf("&",i1+1);
			if(i2<0){
				result=signedText.substring(i1+sign.length(), signedText.length());
			}
			else{
				result=signedText.substring(i1+sign.length(), i2);
			}
		}
		return result;
	}

	/**
	 * 如果支持微信支付由获得相关微信对象，调用微信支付接口进行支付
	 * @param soSysNo
	 */
	protected void getWXPayData(String soSysNo){
		// When payment is not supported, isSupportedWXPay has already shown the reason, and no
		// request or progress bar is started.
		if(isSupportedWXPay()){
			showpBar(true);
			String url = AjaxUrl.getUrl("getwxpayparamsservice");
			Ajax ajax = new Ajax(this);
			ajax.callback = "getWXPayDataCallback";
			List<AjaxModel> params=new ArrayList<AjaxModel>();
			params.add(new AjaxModel("OrderSysNo",soSysNo));
			params.add(new AjaxModel("CustomerSysNo",String.valueOf(MyApplication.LoginCustomer.getSysNo())));
			ajax.ExecutJson(url, params,this);
		}
	}

	/**
	 * 得到调用微信支付需要的相关信息，并进行支付
	 * @param url
	 * @param json
	 * @param status
	 */
	public void getWXPayDataCallback(String url,JSONObject json,AjaxStatus status){
		if (status.getCode() == 200 && json != null) {

			try {
				Gson gson = new Gson();
				ResponseInfo<WxPayInfoModel> response = new ResponseInfo<WxPayInfoModel>();
				response = gson.fromJson(json.toString(), new TypeToken<ResponseInfo<WxPayInfoModel>>(){}.getType());
				ResponseStatusInfo responseStatus = response.getResponseStatus();
				WxPayInfoModel wxPayInfo = response.getEntity();
				if (ResponseUtil.checkResponse(responseStatus)) {
					if(wxPayInfo != null){
						WXHelper wxHelper = new WXHelper(this);
						// Passes the server's pay parameters to WXHelper, which sends the pay
						// request.
						wxHelper.sendPayReq(wxPayInfo);
					}
				}else{
					showResponseError(LOG_TAG, responseStatus);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "获取支付信息失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}else{
			ajaxError(LOG_TAG, status);
		}
		// Closes the dialog opened in getWXPayData on every path.
		showpBar(false);
	}

	private boolean isSupportedWXPay(){
		boolean isSupport  = false;
		WXHelper wxHelper = new WXHelper(this);
		// Installation is checked before pay support, so at most one reason is shown.
		if(!wxHelper.isInstallWx()){
			Toast.makeText(this, "未安装微信，请您先安装", Toast.LENGTH_SHORT).show();
		}else if(!wxHelper.isPaySupported()){
			Toast.makeText(this, "您安装的微信不支持支付，请您安装最新版本", Toast.LENGTH_SHORT).show();
		}else{
			isSupport = true;
		}
		return isSupport;
	}
}
