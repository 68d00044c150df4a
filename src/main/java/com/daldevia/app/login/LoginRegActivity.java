/*
 * Runs the phone-and-password form used for registration and, depending on the regType extra, for
 * other account flows such as a forgotten password. onCreate reads the mode and a verification
 * code from the intent. The finish button runs checkInput, which fills the tel, pwd and repwd
 * fields, and report() then posts those fields as JSON. The server reply arrives in regCallback,
 * which either stores the new customer as logged in or reports a changed password. Every exit goes
 * through returnBack, which hands RESULT_OK or RESULT_CANCELED to the caller and finishes.
 */
package com.daldevia.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.basic.LoginManager;
import com.daldevia.basic.MyApplication;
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

public class LoginRegActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String LOG_TAG = LoginRegActivity.class.getName();

	/**
	 * These R.id values are copied into static final fields so that onClick can use them as switch
	 * case labels, which requires them to be compile-time constants.
	 */
	private static final int btnbackid = R.id.btn_login_reg_back;
	private static final int btnfinishid = R.id.btn_login_reg_finish;
	private static final int checkshowpwdid = R.id.chk_login_reg_showpwd;

	private Gson gson;
	/**
	 * checkInput fills these from the trimmed text fields and report() reads them, so they hold
	 * the last input that passed validation.
	 */
	private String tel, pwd, repwd, checkcode;
	private int regType;
	private Button btnback, btnfinish;
	private CheckBox checkshowpwd;
	private EditText txtphonenum, txtpwd, txtrepwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_login_reg);
			gson = new Gson();
			Intent it = getIntent();
			// Without this extra the screen behaves as plain registration (RegType.Reg).
			regType = it.getIntExtra("regType", RegType.Reg);
			// The SMS code the caller had checked for this phone; this screen collects none.
			checkcode = it.getStringExtra("Checkcode");
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the application-wide config map is null, the base class's restart() runs instead of
		// keeping this form.
		if (MyApplication.ConfigMap == null) {
			this.restart();
		}
	}

	private void initView() {
		btnback = (Button) findViewById(btnbackid);
		btnback.setOnClickListener(this);

		txtphonenum = (EditText) findViewById(R.id.txt_login_reg_phonenum);
		txtphonenum.setInputType(InputType.TYPE_CLASS_NUMBER);

		btnfinish = (Button) findViewById(btnfinishid);
		btnfinish.setOnClickListener(this);

		checkshowpwd = (CheckBox) findViewById(checkshowpwdid);
		checkshowpwd.setOnClickListener(this);

		txtpwd = (EditText) findViewById(R.id.txt_login_reg_pwd);
		txtrepwd = (EditText) findViewById(R.id.txt_login_reg_repwd);
	}

	/**
	 * Checks the phone, then the password, then the confirmation, and shows a toast for the first
	 * failure. Only when all three pass is the result true. For example, "abc12" has length 5 and
	 * is rejected, while "abc123" confirmed as " abc123" passes because both are trimmed before
	 * they are compared.
	 */
	private boolean checkInput() {

		boolean bRet = false;
		tel = txtphonenum.getText().toString().trim();
		if (tel == null || tel.equals("")) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			txtphonenum.setFocusable(true);
		} else {
			pwd = txtpwd.getText().toString().trim();
			if (pwd == null || pwd.equals("")) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				txtpwd.setFocusable(true);
			} else if (pwd.length() < 6) {
				Toast.makeText(this, "密码长度不允许小于6位", Toast.LENGTH_SHORT).show();
				txtpwd.setFocusable(true);
			} else {
				repwd = txtrepwd.getText().toString().trim();
				if (repwd == null || repwd.equals("")) {
					Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
					txtrepwd.setFocusable(true);
				} else if (!pwd.equals(repwd)) {
					Toast.makeText(this, "两次密码输入不一致，请重新输入", Toast.LENGTH_SHORT).show();
					txtrepwd.setFocusable(true);
				} else {
					bRet = true;
				}
			}
		}
		return bRet;
	}

	private void regProcess() {

		if (checkInput()) {
			report();
		}
	}

	private void report() {

		// The progress bar shown here is hidden again at the end of regCallback.
		showpBar(true);
		String theUrl = AjaxUrl.getUrl("customerservice");
		Ajax ajax = new Ajax(this);
		// Ajax is told which method to call back by its name, so this string must match
		// regCallback.
		ajax.callback = "regCallback";
		List<AjaxModel> paramList = new ArrayList<AjaxModel>();
		paramList.add(new AjaxModel("Pwd", pwd));
		paramList.add(new AjaxModel("Phone", tel));
		paramList.add(new AjaxModel("VerificationCode", checkcode));
		// The mode is sent as its number in text, for example "1" for RegType.Reg.
		paramList.add(new AjaxModel("Type", String.valueOf(regType)));
		ajax.ExecutPostJson(theUrl, paramList);
	}

	/**
	 * Only a 200 status with a non-null body is parsed; anything else goes to ajaxError. A parsed
	 * reply counts as success only when ResponseUtil accepts its status and it carries a customer
	 * entity. Parsing exceptions are caught here, so showpBar(false) at the end runs on every
	 * path.
	 */
	public void regCallback(String url, JSONObject jsonObject, AjaxStatus status) {

		if (status.getCode() == 200 && jsonObject != null) {
			try {
				ResponseInfo<CustomerDTO> responseInfo = new ResponseInfo<CustomerDTO>();
				responseInfo = gson.fromJson(jsonObject.toString(),
						new TypeToken<ResponseInfo<CustomerDTO>>() {
						}.getType());
				ResponseStatusInfo respStatusInfo = responseInfo
						.getResponseStatus();
				CustomerDTO customer = responseInfo.getEntity();
				if (ResponseUtil.checkResponse(respStatusInfo)) {
					if (customer != null) {
						// Any mode other than Reg, including Forget and Bind, takes the
						// password-changed path.
						if (regType == RegType.Reg) {
							// 注册成功
							LoginProcess(customer);
						} else {
							changePwdProcess();
						}
					} else {
						Toast.makeText(this, "执行失败，请重试", Toast.LENGTH_SHORT).show();
					}
				} else {
					showResponseError(LOG_TAG, respStatusInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "执行失败，请重试", Toast.LENGTH_SHORT).show();
			}
		} else {
			this.ajaxError(LOG_TAG, status);
		}
		showpBar(false);
	}

	/**
	 * Publishes the customer both in MyApplication.LoginCustomer and through LoginManager before
	 * returning RESULT_OK.
	 */
	public void LoginProcess(CustomerDTO customer) {

		Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
		MyApplication.LoginCustomer = customer;
		LoginManager.SetActiveCustome(customer);
		this.returnBack(true);
	}

	private void changePwdProcess() {
		Toast.makeText(this, "修改密码成功", Toast.LENGTH_SHORT).show();
		this.returnBack(true);
	}

	private void showPwd() {
		// Both fields switch together between visible and masked text, and after each type change
		// the whole text of the field is selected.
		if (checkshowpwd.isChecked()) {
			txtpwd.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			Editable etable = txtpwd.getText();
			txtpwd.setSelection(0, etable.length());

			txtrepwd.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			Editable etablerepwd = txtrepwd.getText();
			txtrepwd.setSelection(0, etablerepwd.length());

		} else {
			txtpwd.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			Editable etable = txtpwd.getText();
			txtpwd.setSelection(0, etable.length());

			txtrepwd.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			Editable etablerepwd = txtrepwd.getText();
			txtrepwd.setSelection(0, etablerepwd.length());
		}
	}

	private void returnBack(boolean bSucess) {

		try {
			Intent it = new Intent(this, LoginActivity.class);
			setResult(bSucess ? RESULT_OK : RESULT_CANCELED, it);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// Only the first back event is handled here, and it closes the screen with
		// RESULT_CANCELED. Repeats from a held key fall through to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			bRet = true;
			returnBack(false);
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child screen that returns RESULT_OK closes this one with RESULT_OK too, whatever the
		// request code.
		if (resultCode == RESULT_OK) {
			try {
				returnBack(true);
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
				returnBack(false);
				break;
			case checkshowpwdid:
				showPwd();
				break;
			case btnfinishid:
				regProcess();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
