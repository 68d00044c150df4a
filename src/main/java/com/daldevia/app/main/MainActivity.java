/*
 * Hosts the app's five-tab bottom menu. Each tab layout carries its tab number as a tag, and
 * clicks and incoming intents both go through menuClick, after which ChangeTab starts the matching
 * child screen and restyles the icons and labels. A history list of tabs left behind lets the back
 * key step to earlier tabs, and on the home tab two presses within three seconds close the
 * activity. The activity also binds NoticeService, listens for notice broadcasts and fetches
 * notices over Ajax on each resume, all feeding MyApplication.ListNotice and the red dot on the
 * people tab, while the cart badge mirrors MyApplication.ShoppingCartCount.
 */
package com.daldevia.app.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.bar.BarListActivity;
import com.daldevia.app.login.LoginActivity;
import com.daldevia.app.share.ShareToFriendActivity;
import com.daldevia.basic.CheckLogin;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.NoticeInfo;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.service.NoticeService;
import com.daldevia.usercontrol.BadgeView;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends StackActivityGroup implements
		View.OnClickListener {

	private static final String LOG_TAG = MainActivity.class.getName();

	public static MainActivity instance = null;

	/**
	 * Full class names compared against Class.getName() in toSubActivity, so they must match the
	 * real class names exactly.
	 */
	private static final String HOME_NAME = "com.daldevia.app.main.HomeActivity";
	private static final String COLLECT_NAME = "com.daldevia.app.main.CollectActivity";
	private static final String BAR_NAME = "com.daldevia.app.bar.BarListActivity";
	private static final String CART_NAME = "com.daldevia.app.main.CartActivity";
	private static final String PEOPLE_NAME = "com.daldevia.app.main.PeopleActivity";

	/**
	 * Tab numbers from 1 to 5, stored as view tags, held in menuId and listTab, and read from the
	 * "MenuId" intent extra.
	 */
	private static final int tab_home = 1;
	private static final int tab_collect = 2;
	private static final int tab_bar = 3;
	private static final int tab_cart = 4;
	private static final int tab_people = 5;

	private int menuId;
	private ImageView homeImage, collectImage, barImage, cartImage, peopleImage;
	private RelativeLayout homeLayout, collectLayout, barLayout, cartLayout,
			peopleLayout;
	private TextView homeText, collectText, barText, cartText, peopleText;

	private BadgeView viewCartBadge, viewNoticeBadge;
	private boolean bServiceStart;
	private Gson gson;
	private List<NoticeInfo> listNotice;
	/**
	 * Tabs left behind, oldest first, with each tab held at most once because menuClick removes it
	 * before re-adding it.
	 */
	private List<Integer> listTab;

	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_main);

		// The service is bound and the receiver registered before the badges exist, so a broadcast
		// arriving here calls showNotice while viewNoticeBadge is still null; showNotice catches
		// the resulting exception.
		try {
			starService();
			gson = new Gson();

			instance = this;
			menuId = tab_home;
			listTab = new ArrayList<Integer>();

			initView();
			initClick();
			ChangeTab();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// A pending notification jump sets menuId directly, bypassing menuClick, so the login
			// check and the history list are skipped, and this resume does no badge refresh or
			// notice fetch.
			if (MyApplication.IsNotificationToPeople) {
				MyApplication.IsNotificationToPeople = false;
				menuId = tab_people;
				ChangeTab();
			} else {
				showCartView();

				tempUserNotice();

				getNotice();

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 临时用户 显示新消息
	 */
	private void tempUserNotice() {
		if (CheckLogin.isTempUser()) {
			viewNoticeBadge.show();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A missing extra defaults to home. It goes through menuClick, so the same-tab and login
		// checks apply.
		int toMenuId = intent.getIntExtra("MenuId", tab_home);
		if (toMenuId != menuId) {
			menuClick(toMenuId);
		}
	}

	private void initView() {
		homeLayout = (RelativeLayout) findViewById(R.id.main_menu_home);
		collectLayout = (RelativeLayout) findViewById(R.id.main_menu_collect);
		barLayout = (RelativeLayout) findViewById(R.id.main_menu_bar);
		cartLayout = (RelativeLayout) findViewById(R.id.main_menu_cart);
		peopleLayout = (RelativeLayout) findViewById(R.id.main_menu_people);

		homeImage = (ImageView) findViewById(R.id.main_menu_homeimage);
		collectImage = (ImageView) findViewById(R.id.main_menu_collectimage);
		barImage = (ImageView) findViewById(R.id.main_menu_barimage);
		cartImage = (ImageView) findViewById(R.id.main_menu_cartimage);
		peopleImage = (ImageView) findViewById(R.id.main_menu_peopleimage);

		homeText = (TextView) findViewById(R.id.main_menu_hometext);
		collectText = (TextView) findViewById(R.id.main_menu_collecttext);
		barText = (TextView) findViewById(R.id.main_menu_bartext);
		cartText = (TextView) findViewById(R.id.main_menu_carttext);
		peopleText = (TextView) findViewById(R.id.main_menu_peopletext);

		// Badges are attached to the cart and people tab layouts; the people badge is a small red
		// dot with no count.
		viewCartBadge = new BadgeView(this, cartLayout);
		viewNoticeBadge = new BadgeView(this, peopleLayout);
		viewNoticeBadge.setMiniRed();
	}

	/**
	 * All icons are reset to their plain image first, then only the selected tab's icon is
	 * swapped; a menuId outside 1–5 leaves every icon plain.
	 */
	private void setmenuImage() {
		homeImage.setImageResource(R.drawable.home1);
		collectImage.setImageResource(R.drawable.hongbao1);
		barImage.setImageResource(R.drawable.eye1);
		cartImage.setImageResource(R.drawable.cart1);
		peopleImage.setImageResource(R.drawable.people1);

		switch (menuId) {
		case tab_home:
			homeImage.setImageResource(R.drawable.home2);
			break;
		case tab_collect:
			collectImage.setImageResource(R.drawable.hongbao2);
			break;
		case tab_bar:
			barImage.setImageResource(R.drawable.eye2);
			break;
		case tab_cart:
			cartImage.setImageResource(R.drawable.cart2);
			break;
		case tab_people:
			peopleImage.setImageResource(R.drawable.people2);
			break;
		}
	}

	/**
	 * Works the same way as setmenuImage, but for label colours.
	 */
	private void setmenuText() {
		homeText.setTextColor(this.getResources().getColor(
				R.color.menutextdefual));
		collectText.setTextColor(this.getResources().getColor(
				R.color.menutextdefual));
		barText.setTextColor(this.getResources().getColor(
				R.color.menutextdefual));
		cartText.setTextColor(this.getResources().getColor(
				R.color.menutextdefual));
		peopleText.setTextColor(this.getResources().getColor(
				R.color.menutextdefual));

		switch (menuId) {
		case tab_home:
			homeText.setTextColor(this.getResources().getColor(
					R.color.menutextselect));
			break;
		case tab_collect:
			collectText.setTextColor(this.getResources().getColor(
					R.color.menutextselect));
			break;
		case tab_bar:
			barText.setTextColor(this.getResources().getColor(
					R.color.menutextselect));
			break;
		case tab_cart:
			cartText.setTextColor(this.getResources().getColor(
					R.color.menutextselect));
			break;
		case tab_people:
			peopleText.setTextColor(this.getResources().getColor(
					R.color.menutextselect));
			break;
		}
	}

	/**
	 * The tag on each layout is what onClick casts back to an Integer tab number.
	 */
	private void initClick() {
		homeLayout.setOnClickListener(this);
		homeLayout.setTag(tab_home);

		collectLayout.setOnClickListener(this);
		collectLayout.setTag(tab_collect);

		barLayout.setOnClickListener(this);
		barLayout.setTag(tab_bar);

		cartLayout.setOnClickListener(this);
		cartLayout.setTag(tab_cart);

		peopleLayout.setOnClickListener(this);
		peopleLayout.setTag(tab_people);
	}

	public void showCartView() {
		try {
			// A count of 0 or less hides the badge; otherwise the count is shown as text.
			if (MyApplication.ShoppingCartCount > 0) {
				viewCartBadge.setText(""
						+ String.valueOf(MyApplication.ShoppingCartCount));
				viewCartBadge.show();
			} else {
				viewCartBadge.hide();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			int id = (Integer) v.getTag();
			menuClick(id);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Switches only when the target differs from the current tab and the login check passes. The
	 * tab being left is held in history once, at its newest end, so back returns to the tab left
	 * last.
	 */
	private void menuClick(int id) {
		// 如果不是当前 且没有未登录
		if (menuId != id && !isUnLogin(id)) {
			// Integer.valueOf makes this remove the value rather than the element at that index.
			// For example, going home → bar → cart leaves [1, 3], and then going to home gives [1,
			// 3, 4].
			listTab.remove(Integer.valueOf(menuId));
			listTab.add(menuId);
			menuId = id;
			ChangeTab();
		}
	}

	/**
	 * 是否是未登录操作、没登录提示并跳到登录
	 * 
	 * @param id
	 * @return 未登录时为true
	 */
	private boolean isUnLogin(int id) {
		// Starts as true, so only the branches below that clear it let the switch go ahead. Tabs
		// other than cart and collect always pass.
		boolean res = true;
		if (id == tab_cart) {
			// For the cart, whether to prompt is left to CheckLogin.checkLogin(this); this method
			// adds no message of its own.
			if (CheckLogin.checkLogin(this)) {
				res = false;
			}
		} else if (id == tab_collect) {
			// 没登录或是临时用户
			if (!CheckLogin.checkLogin() || CheckLogin.isTempUser()) {
				Toast.makeText(this, "请先登录或绑定手机", Toast.LENGTH_SHORT).show();
				Intent it = new Intent(this, LoginActivity.class);
				startActivity(it);
			} else {
				res = false;
			}
		} else {
			res = false;
		}
		return res;
	}

	private void ChangeTab() {
		// The collect tab opens ShareToFriendActivity; showCollect is not reached from here.
		switch (menuId) {
		case tab_home:
			showHome();
			break;
		case tab_collect:
			showShareToFriend();
			break;
		case tab_bar:
			showBar();
			break;
		case tab_cart:
			showCart();
			break;
		case tab_people:
			showPeople();
			break;
		}
		// Styling runs after the screen switch, for every menuId including values no case matches.
		setmenuImage();
		setmenuText();
	}

	public void toSubActivity(Class<?> which) {
		String name = which.getName();
		// A class not listed here does nothing.
		switch (name) {
		case HOME_NAME:
			menuClick(tab_home);
			break;
		case COLLECT_NAME:
			menuClick(tab_collect);
			break;
		case CART_NAME:
			menuClick(tab_cart);
			break;
		case BAR_NAME:
			menuClick(tab_bar);
			break;
		case PEOPLE_NAME:
			menuClick(tab_people);
			// showPeople runs even when menuClick made no switch, so the people page is started
			// again with bRefreshNotice set when it is already the current tab.
			showPeople();
			break;
		}
	}

	/**
	 * 取通知
	 */
	private void getNotice() {
		try {
			Ajax ajax = new Ajax(this);
			List<AjaxModel> params = new ArrayList<AjaxModel>();
			// Reads LoginCustomer's sysno directly; if LoginCustomer is null, the exception is
			// caught and no fetch is made.
			params.add(new AjaxModel("CustomerSysno", String
					.valueOf(MyApplication.LoginCustomer.getSysNo())));
			// The callback is named by a string that matches the public method getNoticeCallback
			// below, so the two must stay in step.
			ajax.callback = "getNoticeCallback";
			String url = AjaxUrl.getUrl("getnoticeservice");
			ajax.ExecutJson(url, params);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 通知信息返回 然后显示通知
	 * 
	 * @param url
	 * @param json
	 * @param status
	 */
	public void getNoticeCallback(String url, JSONObject json, AjaxStatus status) {
		// Only HTTP 200 with a body is parsed; anything else leaves the current notice list and
		// badge unchanged.
		if (status.getCode() == 200) {
			if (json != null) {
				try {
					ResponseInfo<List<NoticeInfo>> ri = new ResponseInfo<List<NoticeInfo>>();
					ri = gson.fromJson(json.toString(),
							new TypeToken<ResponseInfo<List<NoticeInfo>>>() {
							}.getType());
					ri.getResponseStatus();
					// The parsed list goes into both the field and the application-wide list,
					// since showNotice reads only MyApplication.ListNotice.
					MyApplication.ListNotice = listNotice = ri.getEntity();
					showNotice();

					// When the people page is the visible child, it is also told to redraw its own
					// badge.
					Activity activity = getCurrentActivity();
					if (activity != null && activity instanceof PeopleActivity) {
						PeopleActivity pActivity = (PeopleActivity) activity;
						pActivity.showBadgeView();
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * 绑定消息服务并注册消息广播
	 */
	private void starService() {
		bindService();
		registerReceiver();
	}

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Marks the binding as live so unBindService only unbinds after a connection was made.
			bServiceStart = true;
		}
	};

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.daldevia.noticereceiver");
		registerReceiver(msgReceiver, intentFilter);
	}

	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String data = intent
					.getStringExtra("NoticeData");
			// An empty or missing NoticeData keeps the previous list, but it is still copied and
			// the badge redrawn.
			if (!(data == null || data.length() <= 0)) {
				listNotice = gson.fromJson(data,
						new TypeToken<List<NoticeInfo>>() {
						}.getType());
			}
			MyApplication.ListNotice = listNotice;
			showNotice();
		}
	};

	private void bindService() {
		Intent intent = new Intent(this, NoticeService.class);
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	private void unBindService() {
		// Without a completed connection, nothing is unbound.
		if (bServiceStart) {
			unbindService(conn);
			bServiceStart = false;
		}
	}

	// 显示通知
	public void showNotice() {
		try {
			// An empty or null list hides the dot only for users who are not temporary, so the dot
			// set by tempUserNotice stays on for temporary users.
			if (MyApplication.ListNotice != null
					&& MyApplication.ListNotice.size() > 0) {
				// 新消息 显示为红点
				viewNoticeBadge.show();
			} else {
				// 不是临时用户才清除
				if (!CheckLogin.isTempUser()) {
					viewNoticeBadge.hide();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		MyApplication.exit();
		// The receiver registered in onCreate is released here, so onCreate and onDestroy must
		// stay paired.
		unBindService();
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}

	/** 显示首页 */
	private void showHome() {
		startSubActivity(HomeActivity.class);
	}

	/** 显示收藏 */
	private void showCollect() {
		startSubActivity(CollectActivity.class);
	}

	/** 显示分享到朋友圈 */
	private void showShareToFriend() {
		startSubActivity(ShareToFriendActivity.class);
	}

	/** 显示约吧 */
	private void showBar() {
		startSubActivity(BarListActivity.class);
	}

	/** 显示购物车 */
	private void showCart() {
		startSubActivity(CartActivity.class);
	}

	/** 显示个人中心 */
	private void showPeople() {
		// The flag is set before the page is started, so PeopleActivity can read it when it opens.
		PeopleActivity.bRefreshNotice = true;
		startSubActivity(PeopleActivity.class);
	}

	@Override
	public ViewGroup getContainer() {
		// This layout is the container the superclass gets through this override.
		return (ViewGroup) findViewById(R.id.main_container);
	}

	/**
	 * Returns true whenever no exception is thrown, and false only after an exception.
	 */
	public boolean handleBack() {
		boolean res = false;
		try {

			// 如果历史小于1 直接提示退出
			if (listTab.size() < 1) {
				doubleClickExit();
				res = true;
			} else {
				// The newest history entry is the back target. For example, on cart with [1, 3],
				// back goes to bar and leaves [1].
				int id = listTab.get(listTab.size() - 1);
				// On home, back always asks to exit, whatever the history holds.
				if (menuId == tab_home) {
					doubleClickExit();
					res = true;
				} else if (isUnLogin(id)) {
					res = true;
				} else {
					menuId = id;
					listTab.remove(listTab.size() - 1);
					ChangeTab();
					res = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return res;
	}

	public void doubleClickExit() {
		// Two presses within 3000 ms close the activity. A press at t shows the toast, a press at
		// t+2000 finishes, and a press at t+4000 shows the toast again.
		if ((System.currentTimeMillis() - mExitTime) > (3 * 1000)) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			this.finish();
		}
	}

	public void askFinish() {
		new AlertDialog.Builder(this)
				.setTitle("提醒")
				.setMessage("亲，确定需要退出吗？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("继续逛逛", null).show();
	}
}
