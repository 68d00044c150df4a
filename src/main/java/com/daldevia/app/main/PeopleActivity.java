/*
 * Builds the account screen: onCreate inflates the layout, draws the default photo, wires every
 * row and button to onClick, adds the bind badge and the update marker. onClick routes by view id
 * to small helpers that start other activities, most of them only after a CheckLogin gate.
 * onResume redraws the login-dependent header and the badge counts, both read from shared
 * MyApplication state. getNoticeCallback replaces the shared MyApplication.ListNotice, redraws the
 * badges and clears the static bRefreshNotice flag, which the order-list and coupon helpers set
 * before leaving this screen.
 */
package com.daldevia.app.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.appeal.MyAppealActivity;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.app.base.WebViewActivity;
import com.daldevia.app.login.LoginPhoneActivity;
import com.daldevia.app.login.RegType;
import com.daldevia.app.order.OrderListActivity;
import com.daldevia.app.people.AboutAppActivity;
import com.daldevia.app.people.CouponListActivity;
import com.daldevia.app.people.SelectAddressActivity;
import com.daldevia.app.people.SettingActivity;
import com.daldevia.basic.CheckLogin;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.NoticeInfo;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.model.util.NoticeType;
import com.daldevia.model.util.OrderStatus;
import com.daldevia.usercontrol.BadgeView;
import com.daldevia.util.ImageProcess;
import com.daldevia.util.LocalAppInfoManager;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PeopleActivity extends BaseActivity implements View.OnClickListener {
    private static final String LOG_TAG = PeopleActivity.class.getName();

    private TextView txtName;

    private Button btndaifukuan;
    private Button btndaishouhuo;
    private Button btndaipingjia;
    private Button btnchangelogin;
    private TextView btnbind;
    private RelativeLayout settingLayout;
    private RelativeLayout appealLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout problemLayout;
    private BadgeView badgeViewPay;
    private BadgeView badgeViewReview;
    private BadgeView badgeViewBind;

    private RelativeLayout collectLayout;
    private RelativeLayout couponLayout;
    private TextView couponDesc;
    private RelativeLayout orderLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout addressLayout;

    private ImageView photoView;

    /**
     * These copies of R.id values are the case labels in onClick; a case label must be a
     * compile-time constant, which these are only while the generated R.id fields are constants.
     */
    private static final int settingLayoutId = R.id.people_setting_layout;
    private static final int collectLayoutId = R.id.people_collect_layout;
    private static final int orderLayoutId = R.id.people_order_layout;
    private static final int appealLayoutId = R.id.people_appeal_layout;
    private static final int couponLayoutId = R.id.people_coupon_layout;
    private static final int addressLayoutId = R.id.people_address_layout;
    private static final int aboutLayoutId = R.id.people_about_layout;
    private static final int problemLayoutId = R.id.setting_problem_layout;

    private static final int btndaifukuanId = R.id.people_order_state_daifukuan;
    private static final int btndaishouhuoId = R.id.people_order_state_daishouhuo;
    private static final int btndaipingjiaId = R.id.people_order_state_daipingjia;
    private static final int btnchangeloginid = R.id.people_changelogin;
    private static final int btnbindid = R.id.people_bind;
    private static final int shareLayoutId = R.id.people_share_layout;

    /**
     * Set in onClick just before ToOrderlist, which hands it on as the "OrderStatus" extra; the
     * whole-order row sets it to the empty string.
     */
    private String orderStatus;
    private List<NoticeInfo> listNotice;
    /**
     * Public and static, so it outlives this activity; raised by ToOrderlist and toCouponList, and
     * lowered at the end of getNoticeCallback whether or not the response parsed.
     */
    public static boolean bRefreshNotice;

    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception in setup is printed and the remaining steps are skipped, so views assigned
        // by later steps stay null.
        try {
            setContentView(R.layout.activity_people);
            gson = new Gson();
            // initPhoto only needs the layout, so it can run before initView.
            initPhoto();
            initView();
            // Must follow initView: the bind badge anchors on btnbind, which initView assigns.
            initbadgeViewBind();

            showUpdateBadge();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so a login, logout or phone binding done elsewhere
        // shows up here without recreating the activity.
        showUserInfo();
        showBadgeView();
        super.onResume();
    }

    private void initbadgeViewBind() {
        badgeViewBind = new BadgeView(this, btnbind);
        badgeViewBind.setMiniRed();
    }

    /**
     * Hides every badge first, so counts from an earlier call vanish when the shared list is now
     * null or empty; then each NoticeInfo with a positive count shows its badge, and a later entry
     * of the same type overwrites an earlier one.
     */
    public void showBadgeView() {
        badgeViewPay.hide();
        badgeViewReview.hide();
        couponDesc.setTag("");
        couponDesc.setVisibility(View.GONE);
        if (MyApplication.ListNotice == null || MyApplication.ListNotice.size() <= 0) {
            return;
        }
        for (NoticeInfo noticeInfo : MyApplication.ListNotice) {
            if (noticeInfo.getType() == NoticeType.WaitingPay && noticeInfo.getCount() > 0) {
                badgeViewPay.setText(String.valueOf(noticeInfo.getCount()));
                badgeViewPay.show();
            }
            if (noticeInfo.getType() == NoticeType.WaitingReview && noticeInfo.getCount() > 0) {
                badgeViewReview.setText(String.valueOf(noticeInfo.getCount()));
                badgeViewReview.show();
            }
            if (noticeInfo.getType() == NoticeType.CouponCount && noticeInfo.getCount() > 0) {
                couponDesc.setVisibility(View.VISIBLE);
                // A count of 3 yields " 3个红包 "; the width 1 in %1d only sets a minimum, so 12
                // yields " 12个红包 ".
                couponDesc.setText(String.format(" %1d个红包 ", noticeInfo.getCount()));
            }
        }
    }

    private void initPhoto() {
        // The bundled default picture is passed through ImageProcess.getPhotoBitmap with
        // people_photo_size, which getDimension returns already converted to pixels.
        photoView = (ImageView) findViewById(R.id.people_photo_image);

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.touxiang);
        float size = getResources().getDimension(R.dimen.people_photo_size);
        Bitmap photobitmap = ImageProcess.getPhotoBitmap(bmp, size);
        photoView.setImageBitmap(photobitmap);

    }

    private void initView() {
        txtName = (TextView) findViewById(R.id.people_name);

        settingLayout = (RelativeLayout) findViewById(R.id.people_setting_layout);
        settingLayout.setOnClickListener(this);

        collectLayout = (RelativeLayout) findViewById(R.id.people_collect_layout);
        collectLayout.setOnClickListener(this);

        orderLayout = (RelativeLayout) findViewById(R.id.people_order_layout);
        orderLayout.setOnClickListener(this);

        addressLayout = (RelativeLayout) findViewById(R.id.people_address_layout);
        addressLayout.setOnClickListener(this);

        couponLayout = (RelativeLayout) findViewById(R.id.people_coupon_layout);
        couponLayout.setOnClickListener(this);
        couponDesc=(TextView)findViewById(R.id.people_coupon_textdesc);

        shareLayout = (RelativeLayout) findViewById(R.id.people_share_layout);
        shareLayout.setOnClickListener(this);

        btndaifukuan = (Button) findViewById(R.id.people_order_state_daifukuan);
        btndaifukuan.setOnClickListener(this);

        btndaishouhuo = (Button) findViewById(R.id.people_order_state_daishouhuo);
        btndaishouhuo.setOnClickListener(this);

        btndaipingjia = (Button) findViewById(R.id.people_order_state_daipingjia);
        btndaipingjia.setOnClickListener(this);

        btnchangelogin = (Button) findViewById(R.id.people_changelogin);
        btnchangelogin.setOnClickListener(this);

        btnbind = (TextView) findViewById(R.id.people_bind);
        btnbind.setOnClickListener(this);

        appealLayout = (RelativeLayout) findViewById(R.id.people_appeal_layout);
        appealLayout.setOnClickListener(this);

        aboutLayout = (RelativeLayout) findViewById(R.id.people_about_layout);
        aboutLayout.setOnClickListener(this);

        problemLayout = (RelativeLayout) findViewById(R.id.setting_problem_layout);
        problemLayout.setOnClickListener(this);

        badgeViewPay = new BadgeView(this, btndaifukuan);
        badgeViewReview = new BadgeView(this, btndaipingjia);

    }

    /**
     * Three header states: a full account shows its name; a temporary user gets the switch button
     * plus a "绑定手机" prompt with a red dot; a logged-out user gets a "登录" prompt, no dot, and the
     * switch button INVISIBLE, so it still keeps its space in the layout.
     */
    private void showUserInfo() {
        if (CheckLogin.checkLogin()) {
            if (!CheckLogin.isTempUser()) {
                showName();
            } else {
                btnchangelogin.setVisibility(View.VISIBLE);
                txtName.setVisibility(View.GONE);
                btnbind.setVisibility(View.VISIBLE);
                btnbind.setText("绑定手机");
                badgeViewBind.show();
            }
        } else {
            btnchangelogin.setVisibility(View.INVISIBLE);
            txtName.setVisibility(View.GONE);
            btnbind.setVisibility(View.VISIBLE);
            btnbind.setText("登录");
            badgeViewBind.hide();
        }
    }

    /**
     * Falls back to the customer ID when the name is null or empty; if LoginCustomer is null the
     * exception is printed, leaving the views already changed above in place.
     */
    private void showName() {
        try {
            btnbind.setVisibility(View.GONE);
            txtName.setVisibility(View.VISIBLE);
            btnchangelogin.setVisibility(View.VISIBLE);
            badgeViewBind.hide();
            btnchangelogin.setText("切换账号");
            if (MyApplication.LoginCustomer.getCustomerName() != null
                    && !MyApplication.LoginCustomer.getCustomerName().equals("")) {
                txtName.setText(MyApplication.LoginCustomer.getCustomerName());
            } else {
                txtName.setText(MyApplication.LoginCustomer.getCustomerID());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The settings row shows its red marker only while the installed version code is below the one
     * from getnewVerCode; for example 5 against 6 shows it, while 6 against 6 hides it.
     */
    private void showUpdateBadge() {
        int newVerCode = LocalAppInfoManager.getnewVerCode();
        int currentVersion = LocalAppInfoManager.getVerCode(this);

        BadgeView badgeViewUpdate = (BadgeView) findViewById(R.id.people_setting_textred);
        if (currentVersion < newVerCode) {
            badgeViewUpdate.setVisibility(View.VISIBLE);
        } else {
            badgeViewUpdate.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        try {
            // An id that matches no case does nothing.
            int id = v.getId();
            switch (id) {
                case btnchangeloginid:
                    ToLoginActivity();
                    break;
                case btnbindid:
                    BindAndLogin();
                    break;
                case btndaifukuanId:
                    orderStatus = OrderStatus.WaitingPay;
                    ToOrderlist();
                    break;
                case btndaishouhuoId:
                    // The pending-receipt and pending-review buttons pass fixed literal status
                    // strings, while the pending-payment one uses the OrderStatus constant.
                    orderStatus = "1";
                    ToOrderlist();
                    break;
                case btndaipingjiaId:
                    orderStatus = "7";
                    ToOrderlist();
                    break;
                case orderLayoutId:
                    orderStatus = "";
                    ToOrderlist();
                    break;
                case couponLayoutId:
                    toCouponList();
                    break;
                case appealLayoutId:
                    toMyAppeal();
                    break;
                case addressLayoutId:
                    ToAddress();
                    break;
                case collectLayoutId:
                    ToCollect();
                    break;
                // The share row leads to toAboutApp.
                case shareLayoutId:
                    toAboutApp();
                    break;
                case problemLayoutId:
                    toProblem();
                    break;
                case aboutLayoutId:
                    toAbout();
                    break;
                case settingLayoutId:
                    ToSetting();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the login gate, a temporary user is sent to the login screen with a toast instead of
     * reaching AboutAppActivity.
     */
    private void toAboutApp() {
        if (CheckLogin.checkLogin(PeopleActivity.this)) {
            if (CheckLogin.isTempUser()) {
                ToLoginActivity();
                Toast.makeText(this, "请先登录正式账号或绑定手机", Toast.LENGTH_SHORT).show();
            } else {
                Intent it = new Intent(this, AboutAppActivity.class);
                startActivity(it);
            }
        }
    }

    private void toProblem() {
        Intent it = new Intent(PeopleActivity.this, WebViewActivity.class);
        String url = AjaxUrl.getWebUrl("problemservice", "?fromapp=1");
        it.putExtra("Url", url);
        it.putExtra("Title", "常见问题");
        startActivity(it);
    }

    /**
     * btnbind is visible only to temporary or logged-out users (showName hides it), so a logged-in
     * click here is a temporary user's and opens phone binding; everyone else goes to login.
     */
    private void BindAndLogin() {
        if (CheckLogin.checkLogin()) {
            ToBindPhone();
        } else {
            ToLoginActivity();
        }
    }

    private void ToBindPhone() {
        Intent it = new Intent(this, LoginPhoneActivity.class);
        // RegType.Bind tells LoginPhoneActivity to run its binding flow.
        it.putExtra("regType", RegType.Bind);
        startActivityForResult(it, 0);
    }

    private void ToAddress() {
        if (CheckLogin.checkLogin(PeopleActivity.this)) {
            Intent it = new Intent(this, SelectAddressActivity.class);
            startActivity(it);
        }
    }

    private void ToSetting() {
        Intent it = new Intent(this, SettingActivity.class);
        startActivity(it);
    }

    /**
     * Raises bRefreshNotice before the order list opens; nothing happens if the login gate fails.
     */
    private void ToOrderlist() {
        try {
            if (CheckLogin.checkLogin(PeopleActivity.this)) {
                bRefreshNotice = true;
                Bundle mBundle = new Bundle();
                mBundle.putString("OrderStatus", orderStatus);
                Intent it = new Intent(this, OrderListActivity.class);
                it.putExtras(mBundle);
                startActivity(it);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toMyAppeal() {

        if (CheckLogin.checkLogin(PeopleActivity.this)) {
            Intent it = new Intent(this, MyAppealActivity.class);
            startActivity(it);
        }
    }

    @SuppressWarnings("unused")
    private void toFeedback() {
        if (CheckLogin.checkLogin(PeopleActivity.this)) {
            Intent it = new Intent(this, WebViewActivity.class);
            // Unlike toProblem and toAbout, the query text begins with "&" and carries the current
            // session id along with fromapp=1.
            String url = AjaxUrl.getWebUrl("feedbackservice", "&sessionId="
                    + MyApplication.LoginCustomer.getSessionID() + "&fromapp=1");
            it.putExtra("Url", url);
            it.putExtra("Title", "意见反馈");
            startActivity(it);
        }
    }

    private void toAbout() {
        Intent it = new Intent(PeopleActivity.this, WebViewActivity.class);
        String url = AjaxUrl.getWebUrl("aboutusservice", "?fromapp=1");
        it.putExtra("Url", url);
        it.putExtra("Title", "关于我们");
        // The extra "Type" is set only for the about page.
        it.putExtra("Type", "About");
        startActivity(it);
    }

    private void toCouponList() {

        if (CheckLogin.checkLogin(PeopleActivity.this)) {
            // Raises bRefreshNotice, the same as ToOrderlist.
            bRefreshNotice=true;
            Intent it = new Intent(PeopleActivity.this, CouponListActivity.class);
            startActivity(it);
        }
    }

    @SuppressWarnings("unused")
    private void getNotice() {
        try {
            // The callback string names the method that receives the response, so renaming
            // getNoticeCallback also means changing that string.
            Ajax ajax = new Ajax(this);

            List<AjaxModel> params = new ArrayList<AjaxModel>();
            // The customer's SysNo is sent as a decimal string; a null LoginCustomer throws here
            // and is only printed.
            params.add(new AjaxModel("CustomerSysno", String.valueOf(MyApplication.LoginCustomer.getSysNo())));
            ajax.callback = "getNoticeCallback";
            String url = AjaxUrl.getUrl("getnoticeservice");
            ajax.ExecutJson(url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getNoticeCallback(String url, JSONObject json, AjaxStatus status) {
        // Parses only an HTTP 200 reply with a JSON body; in every case the flag below is still
        // cleared.
        if (status.getCode() == 200 && json != null) {
            try {
                ResponseInfo<List<NoticeInfo>> response = new ResponseInfo<List<NoticeInfo>>();
                response = gson.fromJson(json.toString(), new TypeToken<ResponseInfo<List<NoticeInfo>>>() {
                }.getType());
                @SuppressWarnings("unused")
                ResponseStatusInfo responseStatus = response.getResponseStatus();
                listNotice = response.getEntity();
                // Stored globally so that later onResume calls draw these same counts.
                MyApplication.ListNotice = listNotice;
                showBadgeView();
                // 设置首页的红点显示
                showMainNotice();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bRefreshNotice = false;
    }

}
