/*
 * Runs the app's launch screen. It fetches issued configuration from the server, or falls back to
 * the copy saved by LoginManager, and publishes it in MyApplication. It then checks for a newer
 * app version before continuing. When the saved version code is lower than the installed one, a
 * two-page image guide is shown, and reaching its last page starts the login flow after a
 * one-second delay; otherwise the login flow starts at once. The login flow registers a temporary
 * user, verifies the existing session, or opens LoginActivity. Each Ajax request's callback field
 * holds the name of the method in this class that takes the response, so renaming one of those
 * methods means changing that string too.
 */
package com.daldevia.app.portal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.app.login.LoginActivity;
import com.daldevia.basic.ActionOpenManager;
import com.daldevia.basic.CheckLogin;
import com.daldevia.basic.LoginManager;
import com.daldevia.basic.MyApplication;
import com.daldevia.basic.OnUpdateListener;
import com.daldevia.basic.UpdateManager;
import com.daldevia.model.CustomerDTO;
import com.daldevia.model.IssuedConfiguration;
import com.daldevia.model.NotificationInfo;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.VerificationLoginDTO;
import com.daldevia.push.PushIntent;
import com.daldevia.util.DriverInfoManager;
import com.daldevia.util.LocalAppInfoManager;
import com.daldevia.util.UserLocationManager;
import com.daldevia.util.UserLocationManagerBybd;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private static final String LOG_TAG = PortalActivity.class.getName();
	private Button btnStart;
	/**
	 * Set in checkUpdate. start also reads currentVersion to decide whether this is the first run
	 * of the installed version.
	 */
	private int newVerCode;
	private int currentVersion;
	private String currentVerName;
	private ViewPager viewPager;
	private List<View> views;
	private ViewPagerAdapter vpAdapter;
	/**
	 * Flat list of every configuration item, parents and children alike, filled by getjson and
	 * published as MyApplication.ListIssuedConfiguration.
	 */
	private List<IssuedConfiguration> listIssuedConfiguration = new ArrayList<IssuedConfiguration>();
	private IssuedConfiguration[] configurations;//具体配置列表
	/**
	 * Maps each configuration key to its item, and with duplicate keys the last one parsed wins.
	 * Filled from the server or from the saved copy, then published as MyApplication.ConfigMap.
	 */
	private Map configMap;
	private Gson gson;
	/**
	 * Holds one indicator per guide page, or null when the dots could not be built, in which case
	 * setCurDot does nothing.
	 */
	private ImageView[] dots;
	private int currentIndex;//滑动小点ID
	private List<Integer> images;
	private RelativeLayout alphaLayout;
	private LinearLayout loadLayout;
	private UserLocationManager locationManager;
	private UserLocationManagerBybd locationManagerBybd;
	private Location mLocation;
	private boolean bShowActivity;//引导页最后一页已安排显示主页
	/**
	 * Deep links (ACTION_VIEW with data) and push actions are handed on first. If
	 * MyApplication.APP_RUNNING is already set, this screen only forwards the intent and finishes.
	 * Otherwise the layout is shown and configuration loading begins, which drives the rest of
	 * startup through callbacks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			String strAction=getIntent().getAction();
			if(!TextUtils.isEmpty(strAction)&& strAction.equals(Intent.ACTION_VIEW) && getIntent().getData()!=null&& !TextUtils.isEmpty(getIntent().getData().toString())){
				ActionOpenManager manager=new ActionOpenManager();
				manager.mktSMSProcess(this, getIntent().getData().toString());
				if(MyApplication.APP_RUNNING){
					ActionOpenManager actionIntent=new ActionOpenManager();
					actionIntent.handleIntent(this);
				}
			}
			if( !TextUtils.isEmpty(strAction) && strAction.equals("com.daldevia.push.message"))
			{
				MyApplication.IsNotificationAction=true;
				if(MyApplication.APP_RUNNING) new PushIntent().handleIntent(this);
			}
			// gson and configMap must exist before getConfiguration runs, because its callback
			// fills configMap.
			if (!MyApplication.APP_RUNNING) {
				setContentView(R.layout.activity_portal);
				MyApplication.start();
				gson = new Gson();
				configMap = new HashMap();
				initLoadLayout();
				getConfiguration();
			} else {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows a stored push message once: the content is cleared in LoginManager before use, so a
	 * second call finds it empty and does nothing. Confirming opens the push target, and both
	 * buttons close this screen.
	 */
	private void handleIntent()
	{
		//接收百度push消息并处理
		final PushIntent pushIntent=new PushIntent();
		String content= LoginManager.getBaiduPushContent();
		LoginManager.setBaiduPushContent("");
		if(content!=null&&!content.equals(""))
		{
			NotificationInfo notificationInfo=pushIntent.getNotificationInfo(content);
			final String title=notificationInfo.getTitle();
			final String message=notificationInfo.getDescription();
			new AlertDialog.Builder(this ).setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定",   new DialogInterface.OnClickListener() {  
				      public void onClick(DialogInterface dialog, int which) {//添加"Yes"按钮  
                           pushIntent.showPushIntent(PortalActivity.this, content);
                           finish();
				      }
				}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int which) {//添加取消  
	                      finish();
		             }  
				}).show();
			
		}
	}
	private void initLoadLayout(){
		loadLayout = (LinearLayout) findViewById(R.id.portal_load_layout);
	}
	private void showloadLayout(boolean bShow){
		if(bShow){
			loadLayout.setVisibility(View.VISIBLE);
		}
		else{
			loadLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Decides whether to offer an update. With installed code 5 and server code 7, the dialog
	 * appears unless the ignored version code saved by LoginManager is already 7 or higher, in
	 * which case startup continues. Any exception here also continues startup instead of blocking
	 * it.
	 */
	private void checkUpdate() {
		try {
			currentVersion = LocalAppInfoManager.getVerCode(this);
			currentVerName = LocalAppInfoManager.getVerName(this);
			newVerCode = LocalAppInfoManager.getnewVerCode();
			if (newVerCode <= currentVersion) {
				start();
			} else {
				if(LoginManager.getIgnoreVersionCode() < newVerCode){
					UpdateManager updateManager = new UpdateManager(this,
							listener, newVerCode, true);
					updateManager.DoNewVersionUpdate();
				}
				else{
					start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			start();
		}
	}
	/**
	 * UpdateManager reports back here: success finishes this screen, and failure falls back to
	 * normal startup.
	 */
	private OnUpdateListener listener = new OnUpdateListener() {

		@Override
		public void OnSuccess() {
			finish();
		}

		@Override
		public void OnFail() {
			start();
		}

	};
	/**
	 * Example: a saved code of 4 with installed code 5 stores 5 and shows the guide. On the next
	 * launch both codes are 5, so the login flow starts directly.
	 */
	private void start() {
		int lastVersion = LoginManager.getVersionCode();
		if (currentVersion > lastVersion) {
			// 如果当前版本大于上次版本，该版本属于第一次启动
			LoginManager.SetVersionCode(currentVersion);
			// The loading layout is hidden so the guide pages are visible; handler shows it again
			// before the login flow runs.
			showloadLayout(false);
			initView(lastVersion);
		} else {
			showActivity();
		}
	}

	private void initView(int lastVersion) {
		initViewPage();
		if (lastVersion != 0)// 此处判断是为了防止第一次安装程序时，执行更新函数
		{
			showUpdateContent();
		}
	}

	/**
	 * Reads the update notes from the "androidupdatecontent" configuration entry and shows them in
	 * a dialog. Nothing is shown if the entry or its value is missing.
	 */
	private void showUpdateContent() {
		IssuedConfiguration updateContentConfig = (IssuedConfiguration) MyApplication.ConfigMap.get("androidupdatecontent");
		if (null != updateContentConfig
				&& updateContentConfig.getValue() != null) {
			Dialog dialog = new AlertDialog.Builder(this)
			.setTitle("更新内容")
			.setMessage(updateContentConfig.getValue())
			.setPositiveButton("确定", null).create();
			dialog.show();
		}
	}
	/**
	 * Uses the same entry as showUpdateContent, but shows it in the in-layout overlay, which is
	 * brought to the front so it covers the pager.
	 */
	private void initAlpha(){
		IssuedConfiguration updateContentConfig = (IssuedConfiguration) MyApplication.ConfigMap.get("androidupdatecontent");
		if (null != updateContentConfig
				&& updateContentConfig.getValue() != null) {
			alphaLayout = (RelativeLayout) findViewById(R.id.portal_alpha);
			alphaLayout.setVisibility(View.VISIBLE);
			alphaLayout.bringToFront();
			TextView txtContent = (TextView) findViewById(R.id.portal_updatecontent);
			txtContent.setText(updateContentConfig.getValue());
		}
	}
	/**
	 * Builds one full-screen ImageView per drawable in images and registers this activity as the
	 * page listener, so onPageSelected drives the dots and the last-page handoff.
	 */
	private void initViewPage() {
		viewPager = (ViewPager) findViewById(R.id.potral_viewpage);
		try{
		images = new ArrayList<Integer>();
		images.add(R.drawable.portal2);
		images.add(R.drawable.portal3);
		views = new ArrayList<View>();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		for (int id : images) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			iv.setImageResource(id);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			views.add(iv);
		}
		vpAdapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(vpAdapter);
		viewPager.setOnPageChangeListener(this);
		// The dots call View.setLeft, which needs API level 11 (Honeycomb). On older devices no
		// dots are created, and setCurDot skips them too.
		if(DriverInfoManager.getSDKVersionNumber()>=Build.VERSION_CODES.HONEYCOMB){
			initDots();
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Creates one clickable dot per guide image in portal_viewpagelayout. A disabled dot marks the
	 * current page, so page 0 starts disabled and all the others enabled.
	 */
	@SuppressLint("NewApi")
	private void initDots() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.portal_viewpagelayout);
		try {
			dots = new ImageView[images.size()];
			for (int i = 0; i < images.size(); i++) {
				ImageView img = new ImageView(this);
				img.setImageResource(R.drawable.x_viewpage_dot1);
				img.setClickable(true);
				img.setPadding(10, 10, 10, 10);
				img.setLeft(2);
				dots[i] = img;
				img.setEnabled(true);
				img.setTag(i);
				layout.addView(img);
			}

			currentIndex = 0;
			dots[currentIndex].setEnabled(false);
		} catch (Exception e) {
			dots = null;
			e.printStackTrace();
		}
	}
	/**
	 * Lets the start button rerun the whole startup sequence from the configuration request.
	 */
	private void initButton() {
		btnStart = (Button) findViewById(R.id.potral_start);
		btnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getConfiguration();
			}
		});
	}
	/*
     * 显示主页
     */
	private void showActivity() {
    	try{
    	// With no stored user, or a temporary user who is not logged in, a fresh temporary
    	// registration is made. A logged-in user has the session verified by the server, and
    	// anyone else goes to the login screen.
    	if(!CheckLogin.IsExistsUser() || (!CheckLogin.checkLogin() && CheckLogin.isTempUser()))
    	{
    		 tempRegister();
    	}
        else
        {
        	if (CheckLogin.checkLogin())
            {
                checkSession();
            }
            else
            {
                ToLoginActivity();
            }
        }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
	/**
	 * Posts to the temporary registration service, and the response arrives in
	 * tempRegisterCallback.
	 */
	public void tempRegister() {
		String url = AjaxUrl.getUrl("tempregisterservice");
		Ajax ajax = new Ajax(this);
		ajax.callback = "tempRegisterCallback";
		ajax.ExecutPostJson(url);
	}

	/**
	 * Only a 200 response whose status passes ResponseUtil.checkResponse and that carries a
	 * customer entity reaches LoginProcess with true. Every other outcome, including a parse
	 * error, falls through to the toast.
	 */
	public void tempRegisterCallback(String url, JSONObject json,
			AjaxStatus status) {
		if (status.getCode() != 200||json==null) {

			ajaxError(LOG_TAG, status);			

		} else {
			try {
				Gson gson = new Gson();
				ResponseInfo<CustomerDTO> response = new ResponseInfo<CustomerDTO>();
				
				java.lang.reflect.Type type = new TypeToken<ResponseInfo<CustomerDTO>>() {}.getType();
				response = gson.fromJson(json.toString(), type);
				ResponseStatusInfo responseStatus = response.getResponseStatus();
				CustomerDTO customer = response.getEntity();
				if (ResponseUtil.checkResponse(responseStatus)&& customer != null)
				{
					LoginProcess(customer,true);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A failed registration may be started again from the guide's last page.
		bShowActivity = false;
		Toast.makeText(this, "连接服务出错，请检查网络信号", Toast.LENGTH_SHORT).show();
	}
	public void checkSession()
    {
    	String url=AjaxUrl.getUrl("verificationloginservice");
    	Ajax ajax=new Ajax(this);
    	ajax.callback="checkSessionCallBack";
    	ajax.ExecutJson(url);
    }
    /**
     * Only a 200 response whose status passes ResponseUtil.checkResponse opens the main screen. A
     * bad status code, null body, failed check or parse error all send the user to LoginActivity.
     */
    public void checkSessionCallBack(String url,JSONObject json,AjaxStatus status)
    {
    	if (status.getCode() == 200&&json!=null)
		{
			try {
				Gson gson = new Gson();
				ResponseInfo<VerificationLoginDTO> response = new ResponseInfo<VerificationLoginDTO>();
				
				java.lang.reflect.Type type = new TypeToken<ResponseInfo<VerificationLoginDTO>>() {}.getType();
				response = gson.fromJson(json.toString(), type);
				ResponseStatusInfo responseStatus = response.getResponseStatus();
				if (ResponseUtil.checkResponse(responseStatus))
				{
					toMain();
					return;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
		ToLoginActivity();
    }
    /**
     * Marks the intent with isPortal, then finishes this screen so it is not left under the login
     * screen.
     */
    @Override
    protected void ToLoginActivity()
	{
		 Intent it=new Intent(this,LoginActivity.class);
		 it.putExtra("isPortal", true);
		 startActivity(it);
		 finish();
	}
	/*
	 * 获得配置文件
	 */
	private void getConfiguration() {
		
		// Requests the configuration tree. Every path through getConfigurationCallback either
		// continues startup or closes the app.
		Ajax ajax = new Ajax(this);
		ajax.callback = "getConfigurationCallback";
		ajax.ExecutJson(AjaxUrl.getUrl("IssuedConfigurationService"), null);
	}

	/**
	 * Server data replaces the saved copy: a non-empty Entity array is flattened, published in
	 * MyApplication and saved through LoginManager. A failed request, a missing or empty array, or
	 * a JSON error loads the saved copy instead.
	 */
	public void getConfigurationCallback(String url, JSONObject json,
			AjaxStatus status) {
		if (status.getCode() != 200 || json == null) {
			ajaxError(LOG_TAG, status);
			getConfig();
		} else {
			try {
				JSONArray data = json.getJSONArray("Entity");
				if (data != null && data.length() > 0) {
					getjson(data);
					MyApplication.ListIssuedConfiguration = listIssuedConfiguration;
					LoginManager.setConfiguration(listIssuedConfiguration);

					MyApplication.ConfigMap = configMap;
				} else {
					getConfig();
				}
			} catch (Exception e) {
				e.printStackTrace();
				getConfig();
			}
		}
		// If neither the server nor the saved copy produced a configuration, startup cannot
		// proceed, so the app exits.
		if (MyApplication.ConfigMap != null) {
			checkUpdate();
		} else {
			Log.e(LOG_TAG, "无网络信号，请检查网络连接");
			MyApplication.exit();
			finish();
		}
	}

	/**
	 * Rebuilds the key map from the list last saved by LoginManager. When that list is null or
	 * empty, MyApplication.ConfigMap is left unchanged.
	 */
	private void getConfig() {
		MyApplication.ListIssuedConfiguration = LoginManager.getConfiguration();
		if (MyApplication.ListIssuedConfiguration != null
				&& MyApplication.ListIssuedConfiguration.size() > 0) {
			for (IssuedConfiguration config : MyApplication.ListIssuedConfiguration) {
				configMap.put(config.getKey(), config);
			}
			MyApplication.ConfigMap = configMap;
		}
	}

	/**
	 * Flattens a configuration tree depth-first: each item goes into the list and map, followed by
	 * a non-leaf item's IssuedConfigurationItem children. For a parent "a" with one child "b", the
	 * list becomes [a, b] and both keys are in the map.
	 */
	private void getjson(JSONArray data) {
		for (int i = 0; i < data.length(); i++) {
			JSONObject object = (JSONObject) data.opt(i);
			IssuedConfiguration configuration = new IssuedConfiguration();
			// A missing or mistyped field skips only this item. If reading the children array
			// fails, the parent is already stored but its children are dropped.
			try {
				configuration.setSysNo(object.getInt("SysNo"));
				configuration.setKey(object.getString("key"));
				configuration.setValue(object.getString("value"));
				configuration.setParentid(object.getInt("parentid"));
				configuration.setLeaf(object.getBoolean("leaf"));
				listIssuedConfiguration.add(configuration);
				configMap.put(configuration.getKey(), configuration);
				if (!configuration.isLeaf()) {
					JSONArray array = object
							.getJSONArray("IssuedConfigurationItem");
					if (array != null && array.length() > 0) {
						getjson(array);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on a worker thread only to queue a message on handler one second later, so the login
	 * flow starts a second after the last guide page is reached.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			handler.sendMessageDelayed(new Message(), 1000);
		}
	};
	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread and may
	 * touch views. Every message, whatever its content, shows the loading layout and starts the
	 * login flow.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				showloadLayout(true);
				showActivity();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		setCurDot(position);
		// The flag keeps repeated swipes to the last page from scheduling the login flow more than
		// once.
		if (position == views.size() - 1 && !bShowActivity) {
			bShowActivity = true;
			try {
				Thread mThread = new Thread(runnable);
				mThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Moves the disabled state from the old dot to the new one. Going from page 0 to 1 disables
	 * dots[1], enables dots[0] and sets currentIndex to 1. Out-of-range positions, an unchanged
	 * page or missing dots leave everything as it is.
	 */
	private void setCurDot(int positon) {
		if(DriverInfoManager.getSDKVersionNumber()>=Build.VERSION_CODES.HONEYCOMB){
		if (positon < 0 || positon > images.size() - 1 || currentIndex == positon || dots==null || dots.length<=positon) {
			return;
		}
		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = positon;
		}
	}

	/**
	 * Shows the given views as pages in list order. The view itself is the page key, which
	 * isViewFromObject checks by identity.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		private List<View> views;

		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views != null ? views.size() : 0;
		}

		/**
		 * Removes the view for an in-range position from the pager.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			try {
				if (position >= views.size()) {
					position = position % (views.size());
				} else {
					position = GetPageNum(position);
					((ViewPager) container).removeView(views.get(position));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Positions past the end wrap by modulo, so with two views position 3 maps to view 1. The
		 * view is inserted into the pager and returned as its key.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			try {
				if (position >= views.size()) {
					position = position % (views.size());
				}
				position = GetPageNum(position);
				((ViewPager) container).addView(views.get(position), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return views.get(position);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}

	/**
	 * Wraps a page number into the range of views: with two views, 5 becomes 1 and 1 stays 1.
	 */
	private int GetPageNum(int pagenum) {

		if (pagenum >= views.size()) {
			pagenum = pagenum % views.size();
		}
		return pagenum;
	}
	/**
	 * Receives the result of the update download, and only a non-null file counts as a finished
	 * download.
	 */
	public void CallbackDownUpdateFile(String url, File file, AjaxStatus status)
	{
		if(file!=null)
        {
            UpdateApp();    //下载完直接进行更新
        }
        else
        {
           start();     //更新失败,启动主界面
        }
	}

	/**
	 * Opens the system package installer on daldevia.apk in MyApplication.LocalFile and finishes
	 * this screen. If the installer cannot be started, normal startup continues instead.
	 */
	private void UpdateApp()
	{
		try
		{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(MyApplication.LocalFile,"daldevia.apk")), "application/vnd.android.package-archive"); 
				startActivity(intent);
				finish();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			start();
		}
	}
}
