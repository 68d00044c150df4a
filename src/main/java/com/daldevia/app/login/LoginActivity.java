/*
 * Signs a customer in with a numeric ID and password, and opens a phone-verification flow for a
 * forgotten password or for binding. The extras read in onCreate decide how the screen closes.
 * returnFlag "1" makes ReturnBack report RESULT_OK before finishing, and isPortal makes the back
 * button exit the app and a successful child flow open main. login runs checkInput and then
 * loginTo, which sends the request. loginCallback parses a CustomerDTO and passes it to
 * LoginProcess. getCartCountCallback stores the cart count and then always closes through
 * ReturnBack.
 */
package com.daldevia.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.basic.CheckLogin;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.CartDataDTO;
import com.daldevia.model.CustomerDTO;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Filled by checkInput and read by loginTo, so loginTo relies on checkInput having passed
	 * first.
	 */
	private String uid, pwd;
	private Boolean isPortal;
	private String returnFlag;
	/**
	 * Passed as the regType extra to whichever child activity is started.
	 */
	private int regType;

	private static final int btnbackid = R.id.btn_login_title_back;
	private static final int btnloginid = R.id.btn_login;
	private static final int btnforgetid = R.id.btn_login_forget;
	private static final int btnregid = R.id.btn_login_reg;

	private static final String LOG_TAG = LoginActivity.class.getName();

	private Gson gson;

	private EditText txtuid, txtpwd;
	private Button btnback, btnlogin, btnforget, btnreg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_login);

			returnFlag = getIntent().getStringExtra("returnFlag");
			isPortal = getIntent().getBooleanExtra("isPortal", false);

			gson = new Gson();

			initView();
			showDefual();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {

		txtuid = (EditText) findViewById(R.id.txt_login_uid);
		// Restricts the ID field to digits.
		txtuid.setInputType(InputType.TYPE_CLASS_NUMBER);
		txtpwd = (EditText) findViewById(R.id.txt_login_pwd);

		btnback = (Button) findViewById(btnbackid);
		btnback.setOnClickListener(this);

		btnlogin = (Button) findViewById(btnloginid);
		btnlogin.setOnClickListener(this);

		btnforget = (Button) findViewById(btnforgetid);
		btnforget.setOnClickListener(this);

		btnreg = (Button) findViewById(btnregid);
		btnreg.setOnClickListener(this);

		// The register button is made visible only for temp users; otherwise the visibility set in
		// the layout stays.
		if (CheckLogin.isTempUser()) {
			btnreg.setVisibility(Button.VISIBLE);
		}

		txtpwd.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on the release of Enter with no repeat, so holding the key down sends
				// a single login request.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_UP)
						&& (event.getRepeatCount() == 0)) {
					login();
					return true;
				}

				return false;
			}
		});

	}

	private void showDefual() {
		// Prefills the ID only for an existing user who is not a temp user, and places the cursor
		// after the last character.
		if (CheckLogin.IsExistsUser()) {
			if(!CheckLogin.isTempUser()){
				txtuid.setText(MyApplication.LoginCustomer.getCustomerID());

				txtuid.setSelection(MyApplication.LoginCustomer.getCustomerID()
						.length());
			}
		}
	}

	private boolean checkInput() {

		boolean isPass = true;

		// The ID is checked first, and the password is read only when an ID is present, so an
		// empty ID leaves pwd holding its earlier value.
		uid = txtuid.getText().toString().trim();
		if (uid == null || uid.equals("")) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			txtuid.setFocusable(true);
			isPass = false;
		} else {

			pwd = txtpwd.getText().toString().trim();
			if (pwd == null || pwd.equals("")) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				txtpwd.setFocusable(true);
				isPass = false;
			}
		}

		return isPass;

	}

	private void login() {
		if (checkInput()) {
			loginTo();
		}
	}

	private void loginTo() {
		// The progress bar is shown before sending, and every branch of loginCallback hides it
		// again.
		showpBar(true);
		String url = AjaxUrl.getUrl("apploginservice");
		Ajax ajax = new Ajax(this);
		ajax.callback = "loginCallback";

		List<AjaxModel> params = new ArrayList<AjaxModel>();
		// Sends the sys number of the customer currently held in MyApplication together with the
		// typed credentials.
		params.add(new AjaxModel("TempCustomerSysNo", String
				.valueOf(MyApplication.LoginCustomer.getSysNo())));
		params.add(new AjaxModel("CustomerID", uid));
		params.add(new AjaxModel("Pwd", pwd));

		ajax.ExecutJson(url, params);
	}

	public void loginCallback(String url, JSONObject json, AjaxStatus status) {
		if (status.getCode() != 200 || json == null) {
			ajaxError(LOG_TAG, status);

			showpBar(false);
			return;
		}

		try {
			ResponseInfo<CustomerDTO> response = new ResponseInfo<>();
			java.lang.reflect.Type type = new TypeToken<ResponseInfo<CustomerDTO>>() {
			}.getType();

			response = gson.fromJson(json.toString(), type);
			ResponseStatusInfo responseStatus = response.getResponseStatus();
			CustomerDTO customer = response.getEntity();

			// A server-side error is shown to the user; a valid status with no customer stops
			// silently.
			if (!ResponseUtil.checkResponse(responseStatus)) {
				showResponseError(LOG_TAG, responseStatus);

				showpBar(false);
				return;
			}

			if (customer == null) {
				showpBar(false);
				return;
			}

			// Hands the parsed customer and the portal flag to the shared login handling.
			LoginProcess(customer, isPortal);
			showpBar(false);

		} catch (Exception e) {
			e.printStackTrace();
			showpBar(false);
			Toast.makeText(this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reply handler for a cart-count request. The count is replaced only on a 200 status with a
	 * valid response and a non-null entity. Every outcome ends in ReturnBack, so a failed count
	 * still closes the screen.
	 */
	public void getCartCountCallback(String url, JSONObject json,
			AjaxStatus status) {
		if (status.getCode() == 200 && json != null) {
			try {
				Gson gson = new Gson();
				ResponseInfo<CartDataDTO> response = new ResponseInfo<>();
				java.lang.reflect.Type type = new TypeToken<ResponseInfo<CartDataDTO>>() {
				}.getType();

				response = gson.fromJson(json.toString(), type);
				ResponseStatusInfo responseStatus = response
						.getResponseStatus();
				CartDataDTO cartinfo = response.getEntity();

				if (ResponseUtil.checkResponse(responseStatus)) {
					if (cartinfo != null) {
						MyApplication.ShoppingCartCount = cartinfo
								.getProductCount();
					}
				} else {
					showResponseError(this.getClass().getName(), responseStatus);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ReturnBack();
	}

	private void forget() {
		// Forget and register differ only in the RegType they set; both open LoginPhoneActivity
		// with request code 0.
		regType = RegType.Forget;
		ToLoginPhoneActivity();
	}

	private void reg() {
		regType = RegType.Bind;
		ToLoginPhoneActivity();
	}

	private void ToRegActivity() {
		Intent it = new Intent(this, LoginRegActivity.class);
		it.putExtra("regType", regType);

		startActivityForResult(it, 0);
	}

	private void ToLoginPhoneActivity() {
		Intent it = new Intent(this, LoginPhoneActivity.class);
		it.putExtra("regType", regType);

		startActivityForResult(it, 0);
	}

	private void ToReg1Activity() {
		Intent it = new Intent(this, LoginReg1Activity.class);
		it.putExtra("regType", regType);

		startActivityForResult(it, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful child flow acts here. In portal mode it opens main; otherwise it
		// closes through ReturnBack. Any other result leaves this screen open.
		if (resultCode == RESULT_OK) {

			try {
				if (isPortal) {
					toMain();
					finish();
				} else {
					ReturnBack();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			switch (id) {
			case btnbackid:
				back();
				break;
			case btnloginid:
				login();
				break;
			case btnforgetid:
				forget();
				break;
			case btnregid:
				reg();
				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void back() {
		// In portal mode, back exits the application rather than returning to a caller.
		if (isPortal) {
			MyApplication.exit();
			finish();
		} else {
			ReturnBack();
		}
	}

	private void ReturnBack() {
		try {
			// Only returnFlag "1" sets RESULT_OK. Otherwise the result is left untouched, so the
			// caller receives the activity default of RESULT_CANCELED.
			if (returnFlag != null && returnFlag.equals("1")) {
				this.setResult(RESULT_OK);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.finish();
	}

}
