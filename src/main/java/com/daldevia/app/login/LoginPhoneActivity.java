/*
 * Phone-number form that serves three modes chosen by the regType intent extra: registering,
 * resetting a forgotten password, and binding a phone to the logged-in customer. The
 * verification-code button posts the phone number to an SMS service, and a successful reply starts
 * a 60-second countdown. A background Timer drives that countdown, and its ticks reach the UI
 * through the Handler. The finish button or Enter validates every field into the tel, pwd, repwd
 * and checkCode fields, then posts them to the customer service (register, reset) or the
 * save-customer-info service (bind). Each network reply arrives in a public callback named by
 * string on the Ajax helper; success hands the returned customer to the base class's login
 * handling, while back navigation finishes with a cancelled result.
 */
package com.daldevia.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.app.base.WebViewActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.CartDataDTO;
import com.daldevia.model.CustomerDTO;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.ResultInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Registers itself as the click listener for the back, finish, code and show-password buttons and
 * the agreement text, then dispatches in onClick by view id.
 */
public class LoginPhoneActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * View ids are kept as compile-time constants so onClick can switch on them as case labels.
	 */
	private static final int btnbackid = R.id.btn_login_phone_back;
	private static final int btnfinishid = R.id.btn_login_phone_finish;
	private static final int btncheckcodeid = R.id.btn_login_phone_chkcode;
	private static final int checkshowpwdid = R.id.chk_login_phone_showpwd;
	private static final int inputlayoutid = R.id.login_phone_inputlayout;
	private static final int scorllviewid = R.id.login_scorllview;
	private static final int txtAgrrementid = R.id.txt_login_phone_agrrement;
	private static final String LOG_TAG = LoginPhoneActivity.class.getName();

	/**
	 * Length of the resend countdown in timer ticks; with the one-second period set in onCreate
	 * this is 60 seconds.
	 */
	private static final int timetotal = 60;

	private Button btnback;
	private Button btncheckcode;
	private CheckBox checkshowpwd;
	private EditText txtphonenum;
	private EditText txtpwd;
	private EditText txtrepwd;
	private EditText txtInvitationCode;
	private EditText txtcheckcode;
	private LinearLayout layoutAgrrement;
	private CheckBox checkAgrrement;
	private TextView txtAgrrement;
	private Button btnfinish;
	private ScrollView scrollView;

	/**
	 * Last validated inputs. checkSendCode and checkInput fill them and the request builders read
	 * them later, so validation must run before any request.
	 */
	private String tel;
	private String checkCode;
	private String pwd;
	private String repwd;

	/**
	 * One of RegType.Reg, Forget or Bind. It picks the title, the visible fields and the submit
	 * service, and is also sent to the server as SMSType and Type.
	 */
	private int regType;

	private Gson gson;

	/**
	 * Countdown flag written on the UI thread by setTimer and read by the timer thread; volatile
	 * so the timer thread sees the change. While it is false, ticks do nothing.
	 */
	volatile boolean btimer;
	/**
	 * Seconds left in the countdown, decremented on the timer thread and read by setbtnCheckCode
	 * on the UI thread.
	 */
	private int time;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.activity_login_phone);

			gson = new Gson();
			
			Intent it = getIntent();
			// A missing extra falls back to registration mode.
			regType = it.getIntExtra("regType", RegType.Reg);

			initView();

			// Daemon timer that lives as long as the activity. It ticks once a second starting one
			// second from now, but the task only counts while btimer is set; onDestroy cancels it.
			timer = new Timer(true);
			timer.schedule(task, 1000, 1000); // 1s
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (MyApplication.ConfigMap == null) {
			restart();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// Cancelling stops further ticks, so the task no longer posts to the handler after
			// destruction. The null check covers onCreate having failed before the timer was
			// created.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		TextView txttitle = (TextView) findViewById(R.id.txt_login_phone_title);

		btnback = (Button) findViewById(btnbackid);
		btnback.setOnClickListener(this);

		txtphonenum = (EditText) findViewById(R.id.txt_login_phone_phonenum);
		btnfinish = (Button) findViewById(btnfinishid);
		btnfinish.setOnClickListener(this);

		btncheckcode = (Button) findViewById(btncheckcodeid);
		btncheckcode.setOnClickListener(this);

		checkshowpwd = (CheckBox) findViewById(checkshowpwdid);
		checkshowpwd.setOnClickListener(this);

		txtpwd = (EditText) findViewById(R.id.txt_login_phone_pwd);
		txtrepwd = (EditText) findViewById(R.id.txt_login_phone_repwd);
		txtInvitationCode = (EditText) findViewById(R.id.txt_login_phone_invitationcode);
		txtcheckcode = (EditText) findViewById(R.id.txt_login_phone_chkcode);
		layoutAgrrement = (LinearLayout) findViewById(R.id.layout_login_phone_agrrement);
		checkAgrrement = (CheckBox) findViewById(R.id.chk_login_phone_agrrement);
		txtAgrrement = (TextView) findViewById(txtAgrrementid);
		txtAgrrement.setOnClickListener(this);
		scrollView = (ScrollView) findViewById(scorllviewid);

		// Forget mode hides the invitation code and agreement rows, which matches checkInput
		// requiring the agreement only in Reg and Bind.
		switch (regType) {
		case RegType.Reg:
			txttitle.setText("注册");
			break;
		case RegType.Forget:
			txttitle.setText("找回密码");
			txtpwd.setHint("请输入新密码");
			txtrepwd.setHint("请再次输入新密码");
			txtInvitationCode.setVisibility(View.GONE);
			layoutAgrrement.setVisibility(View.GONE);
			break;
		case RegType.Bind:
			txttitle.setText("绑定手机");
			break;
		default:
			break;
		}

		// Enter submits from whichever field is last visible: the verification-code field in
		// Forget mode, where the invitation field is hidden, and the invitation-code field
		// otherwise. Returning true only for the matching release lets other keys reach the field.
		if (regType == RegType.Forget) {
			txtcheckcode.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean bhandle = false;

					// Enter released submits the form
					if (keyCode == KeyEvent.KEYCODE_ENTER
							&& event.getAction() == KeyEvent.ACTION_UP
							&& event.getRepeatCount() == 0) {
						regProcess();
						bhandle = true;
					}

					return bhandle;
				}
			});
		} else {
			txtInvitationCode
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								// Scrolls to a fixed vertical offset of 260 pixels each time the
								// invitation field gains focus; the offset does not depend on
								// screen size or layout.
								scrollView.scrollTo(0, 260);
							}
						}
					});

			txtInvitationCode.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean bhandle = false;

					// Enter released submits the form
					if (keyCode == KeyEvent.KEYCODE_ENTER
							&& event.getAction() == KeyEvent.ACTION_UP
							&& event.getRepeatCount() == 0) {
						regProcess();
						bhandle = true;
					}

					return bhandle;
				}
			});
		}
	}

	/**
	 * Accepts exactly 11 digits: a leading 1, a second digit from 3 to 8, then nine more digits.
	 * For example 13812345678 passes, 12812345678 fails on the second digit, and 1381234567 fails
	 * on length.
	 */
	private boolean checkPhone(String tel) {
		Pattern p = Pattern.compile("^[1](3|4|5|6|7|8)[0-9]\\d{8}$");
		Matcher m = p.matcher(tel);
		return m.matches();
	}

	/**
	 * Validates only the phone number and stores the trimmed value in tel for getCheckCode. For an
	 * empty or malformed number it shows a toast and returns false.
	 */
	private boolean checkSendCode() {
		boolean bRet = false;
		tel = txtphonenum.getText().toString().trim();
		if (tel == null || tel.equals("")) {
			Toast.makeText(LoginPhoneActivity.this, "请输入手机号码",
					Toast.LENGTH_SHORT).show();
			txtphonenum.setFocusable(true);
		} else {
			if (!checkPhone(tel)) {
				Toast.makeText(LoginPhoneActivity.this, "请输入正确的手机号码",
						Toast.LENGTH_SHORT).show();
				txtphonenum.setFocusable(true);
			} else {
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * Checks the fields in order (phone, password, repeated password, code, agreement) and toasts
	 * only the first failure. The password is trimmed before the length check of at least 6.
	 */
	private boolean checkInput() {
		boolean bRet = false;
		tel = txtphonenum.getText().toString().trim();
		if (tel == null || tel.equals("")) {
			Toast.makeText(LoginPhoneActivity.this, "请输入手机号码",
					Toast.LENGTH_SHORT).show();
			txtphonenum.setFocusable(true);
		} else {
			if (!checkPhone(tel)) {
				Toast.makeText(LoginPhoneActivity.this, "请输入正确的手机号码",
						Toast.LENGTH_SHORT).show();
				txtphonenum.setFocusable(true);
			} else {
				// Both passwords are trimmed, so leading or trailing spaces are neither counted
				// nor sent. For example, " abc12 " becomes "abc12", length 5, and is rejected.
				pwd = txtpwd.getText().toString().trim();
				repwd = txtrepwd.getText().toString().trim();
				if (pwd == null || pwd.equals("")) {
					Toast.makeText(LoginPhoneActivity.this, "请输入密码",
							Toast.LENGTH_SHORT).show();
					txtpwd.setFocusable(true);
				} else {
					if (pwd.length() < 6) {
						Toast.makeText(LoginPhoneActivity.this, "密码长度不允许小于6位",
								Toast.LENGTH_SHORT).show();
						txtpwd.setFocusable(true);
					} else if (repwd.equals("")) {
						Toast.makeText(LoginPhoneActivity.this, "请再次输入密码",
								Toast.LENGTH_SHORT).show();
						txtrepwd.setFocusable(true);
					} else if (!pwd.equals(repwd)) {
						Toast.makeText(LoginPhoneActivity.this, "两次密码输入不一致，请重新输入",
								Toast.LENGTH_SHORT).show();
						txtrepwd.setFocusable(true);
					} else {
						checkCode = txtcheckcode.getText().toString().trim();
						if (checkCode == null || checkCode.equals("")) {
							Toast.makeText(LoginPhoneActivity.this, "请输入验证码",
									Toast.LENGTH_SHORT).show();
							txtcheckcode.setFocusable(true);
						} else {
							// The agreement box is only required in modes where its row is shown;
							// Forget mode passes as soon as a code is entered.
							if (regType == RegType.Reg || regType == RegType.Bind) {
								if (!checkAgrrement.isChecked()) {
									Toast.makeText(LoginPhoneActivity.this,
											"请同意妙生活用户协议",
											Toast.LENGTH_SHORT).show();
								} else {
									bRet = true;
								}
							} else {
								bRet = true;
							}
						}
					}
				}
			}
		}

		return bRet;
	}

	/**
	 * Requests an SMS code for the phone number, with SMSType carrying regType so the server
	 * receives the mode. The countdown starts only when the callback sees a successful reply.
	 */
	private void getCheckCode() {
		if (!checkSendCode()) {
			return;
		}

		String url = AjaxUrl.getUrl("getsmsverificationcodeservice");
		Ajax ajax = new Ajax(this);
		// The Ajax helper receives the callback by method name, so renaming
		// getPhoneCheckCodeCallback requires changing this string.
		ajax.callback = "getPhoneCheckCodeCallback";

		List<AjaxModel> params = new ArrayList<AjaxModel>();
		params.add(new AjaxModel("Phone", tel));
		params.add(new AjaxModel("SMSType", String.valueOf(regType)));
		ajax.ExecutPostJson(url, params);
	}

	/**
	 * Needs both an HTTP 200 and a JSON body; anything else goes to ajaxError. A passing status
	 * with a true result starts the countdown. A false or missing result, or a failing status,
	 * leaves the button enabled so the user can retry.
	 */
	public void getPhoneCheckCodeCallback(String url, JSONObject json,
			AjaxStatus status) {
		if ((status.getCode() == 200) && (json != null)) {
			try {
				ResponseInfo<ResultInfo> reponse = new ResponseInfo<ResultInfo>();
				reponse = gson.fromJson(
						json.toString(),
						new TypeToken<ResponseInfo<ResultInfo>>() {
						}.getType());
				ResponseStatusInfo responseStatus = reponse.getResponseStatus();
				ResultInfo resultinfo = reponse.getEntity();

				boolean bok = ResponseUtil.checkResponse(responseStatus);
				if (bok) {
					if (resultinfo != null && resultinfo.isResult()) {
						Toast.makeText(LoginPhoneActivity.this, "验证码已发送",
								Toast.LENGTH_SHORT).show();
						setTimer();
					} else {
						Toast.makeText(this, "获取验证码失败，请重试",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					showResponseError(LOG_TAG, responseStatus);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "获取验证码失败，请重试", Toast.LENGTH_SHORT)
						.show();

				setbtncheckcodeEnable();
			}
		} else {
			ajaxError(LOG_TAG, status);
		}
	}
	
	private void setbtncheckcodeEnable() {
		
	}

	/**
	 * Entry point for both the finish button and Enter; nothing is sent unless checkInput passes.
	 * Bind mode saves against the logged-in customer. Reg and Forget both go to the customer
	 * service, which tells them apart by the Type parameter.
	 */
	private void regProcess() {
		if (checkInput()) {
			if (regType == RegType.Bind) {
				saveCustomerInfo();
			} else {
				report();
			}
		}
	}

	private void report() {
		// The progress bar and the disabled finish button block a second submission until
		// regPhoneCallback restores them.
		showpBar(true);
		btnfinish.setEnabled(false);

		String url = AjaxUrl.getUrl("customerservice");
		Ajax ajax = new Ajax(this);
		ajax.callback = "regPhoneCallback";

		List<AjaxModel> params = new ArrayList<AjaxModel>();
		params.add(new AjaxModel("Pwd", pwd));
		params.add(new AjaxModel("Phone", tel));
		params.add(new AjaxModel("VerificationCode", checkCode));
		params.add(new AjaxModel("Type", String.valueOf(regType)));
		ajax.ExecutPostJson(url, params);
	}

	public void regPhoneCallback(String url, JSONObject json, AjaxStatus status) {
		if ((status.getCode() == 200) && (json != null)) {
			try {
				ResponseInfo<CustomerDTO> reponse = new ResponseInfo<CustomerDTO>();
				reponse = gson.fromJson(
						json.toString(),
						new TypeToken<ResponseInfo<CustomerDTO>>() {
						}.getType());
				ResponseStatusInfo responseStatus = reponse.getResponseStatus();
				CustomerDTO customer = reponse.getEntity();
				boolean bok = ResponseUtil.checkResponse(responseStatus);
				if (bok) {
					// On success the method returns early after hiding the progress bar, so the
					// finish button stays disabled while the login handling takes over. Every
					// other path falls through to re-enable it.
					if (customer != null) {
						LoginSuccess(customer);
						showpBar(false);
						return;
					} else {
						Toast.makeText(this, "执行失败，请重试", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					showResponseError(LOG_TAG, responseStatus);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "执行失败，请重试", Toast.LENGTH_SHORT).show();
			}
		} else {
			ajaxError(LOG_TAG, status);
		}
		showpBar(false);
		btnfinish.setEnabled(true);
	}

	/**
	 * Reads the SysNo from MyApplication.LoginCustomer, so Bind mode requires a customer to be
	 * logged in already.
	 */
	private void saveCustomerInfo() {
		showpBar(true);
		btnfinish.setEnabled(false);

		String url = AjaxUrl.getUrl("savecustomerinfoservice");
		Ajax ajax = new Ajax(this);
		ajax.callback = "saveCustomerInfoCallback";

		List<AjaxModel> params = new ArrayList<AjaxModel>();
		params.add(new AjaxModel("CustomerSysNo", String
				.valueOf(MyApplication.LoginCustomer.getSysNo())));
		params.add(new AjaxModel("Pwd", pwd));
		params.add(new AjaxModel("Phone", tel));
		params.add(new AjaxModel("VerificationCode", checkCode));
		String invitationCode = txtInvitationCode.getText().toString().trim();
		// The invitation code is optional and is only sent when it is non-empty after trimming.
		if (invitationCode.length() > 0 && !invitationCode.equals("")) {
			params.add(new AjaxModel("InvitationCode", invitationCode));
		}
		ajax.ExecutPostJson(url, params);
	}

	public void saveCustomerInfoCallback(String url, JSONObject json,
			AjaxStatus status) {
		if ((status.getCode() == 200) && (json != null)) {
			try {
				ResponseInfo<CustomerDTO> reponse = new ResponseInfo<CustomerDTO>();
				reponse = gson.fromJson(
						json.toString(),
						new TypeToken<ResponseInfo<CustomerDTO>>() {
						}.getType());
				ResponseStatusInfo responseStatus = reponse.getResponseStatus();
				CustomerDTO customer = reponse.getEntity();

				boolean bok = ResponseUtil.checkResponse(responseStatus);
				if (bok) {
					if (customer != null) {
						LoginSuccess(customer);
					} else {
						Toast.makeText(this, "执行失败，请重试", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					showResponseError(LOG_TAG, responseStatus);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "执行失败，请重试", Toast.LENGTH_SHORT).show();
			}
		} else {
			ajaxError(LOG_TAG, status);
		}
		// Unlike in regPhoneCallback, this also runs on success, so the finish button is
		// re-enabled after a successful bind.
		showpBar(false);
		btnfinish.setEnabled(true);
	}

	/**
	 * Each mode gets its own success toast; all three then continue to the base class's
	 * LoginProcess with the returned customer.
	 */
	private void LoginSuccess(CustomerDTO customer) {
		if(regType==RegType.Bind){
			Toast.makeText(LoginPhoneActivity.this, "绑定手机成功",
					Toast.LENGTH_SHORT).show();
		}
		if (regType == RegType.Reg) {
			Toast.makeText(LoginPhoneActivity.this, "注册成功",
					Toast.LENGTH_SHORT).show();
		}
		if (regType == RegType.Forget) {
			Toast.makeText(LoginPhoneActivity.this, "修改密码成功",
					Toast.LENGTH_SHORT).show();
		}
		LoginProcess(customer,false);
	}

	private void changePwdProcess() {
		Toast.makeText(LoginPhoneActivity.this, "修改密码成功", Toast.LENGTH_SHORT)
				.show();
		returnBack(true);
	}

	/**
	 * Rebuilds the input type of both password fields from the checkbox so the two always match,
	 * then selects each field's whole text.
	 */
	private void showPwd() {
		if (checkshowpwd.isChecked()) {
			txtpwd.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			Editable etable = txtpwd.getText();
			txtpwd.setSelection(0, etable.length());

			txtrepwd.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			etable = txtrepwd.getText();
			txtrepwd.setSelection(0, etable.length());
		} else {
			txtpwd.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			Editable etable = txtpwd.getText();
			txtpwd.setSelection(0, etable.length());

			txtrepwd.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			etable = txtrepwd.getText();
			txtrepwd.setSelection(0, etable.length());
		}
	}

	/**
	 * Finishes with RESULT_OK on success and RESULT_CANCELED otherwise; the returned intent
	 * targets LoginActivity but carries no extras.
	 */
	private void returnBack(boolean bSucess) {
		try {
			Intent it = new Intent(this, LoginActivity.class);
			setResult(bSucess ? RESULT_OK : RESULT_CANCELED, it);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reached by name like the other callbacks. It stores the cart's product count in
	 * MyApplication.ShoppingCartCount when the reply succeeds, then finishes with RESULT_OK in
	 * every case, including HTTP errors and parse failures.
	 */
	@SuppressWarnings("unused")
	public void getCartCountCallback(String url, JSONObject json,
			AjaxStatus status) {
		if ((status.getCode() == 200) && (json != null)) {
			CartDataDTO cartinfo = null;
			try {
				Gson gson = new Gson();
				ResponseInfo<CartDataDTO> reponse = new ResponseInfo<CartDataDTO>();
				reponse = gson.fromJson(
						json.toString(),
						new TypeToken<ResponseInfo<CartDataDTO>>() {
						}.getType());
				ResponseStatusInfo responseStatus = reponse.getResponseStatus();
				cartinfo = reponse.getEntity();

				boolean bok = ResponseUtil.checkResponse(responseStatus);
				if (bok) {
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
		returnBack(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key finishes with a cancelled result, the same as the on-screen back
		// button. Repeated key events fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			returnBack(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child activity returning RESULT_OK finishes this one with RESULT_OK too; other
		// results are ignored.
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
		// Exceptions from any handler are caught and printed, so a failed click does not crash the
		// activity.
		try {
			int id = v.getId();
			switch (id) {
			case btnbackid:
				returnBack(false);
				break;
			case inputlayoutid:
				hideKeyInput(v);
				break;
			case btncheckcodeid:
				getCheckCode();
				break;
			case checkshowpwdid:
				showPwd();
				break;
			case txtAgrrementid:
				toAgreement();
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

	private void toAgreement() {
		Intent it = new Intent(this, WebViewActivity.class);
		// Opens the agreement page in WebViewActivity, passing its URL and title through the Url
		// and Title extras.
		String url = AjaxUrl.getWebUrl("agreementservice", "");
		it.putExtra("Url", url);
		it.putExtra("Title", "用户协议");
		startActivity(it);
	}

	/**
	 * Runs on the Timer's background thread, so it never touches views. It sends message 1 to
	 * refresh the remaining seconds and message 2 once time reaches zero. After setTimer, the
	 * first tick shows 59, and the sixtieth tick sends 2 and clears btimer, ending the countdown
	 * until the next successful code request.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			try {
				if (btimer) {
					time--;
					if (time > 0) {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);

						btimer = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void setTimer() {
		// time is set before the flag, so the timer thread never counts down a stale time.
		time = timetotal;
		btimer = true;
		// The button stays disabled until the handler receives message 2 at the end of the
		// countdown.
		btncheckcode.setEnabled(false);
	}

	/**
	 * Created on the thread that constructs the activity, so its messages are handled on the UI
	 * thread, where views may be updated.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					setbtnCheckCode(false);
					break;
				case 2:
					btncheckcode.setEnabled(true);
					setbtnCheckCode(true);
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * True restores the plain label and the greennote background. False appends the remaining
	 * seconds in brackets with the btnbgcanclick background; for example, time 42 gives the label
	 * followed by (42).
	 */
	private void setbtnCheckCode(boolean bEnable) {
		if (bEnable) {
			btncheckcode.setText(getString(R.string.btncheckcode_string));
			btncheckcode.setBackgroundColor(getResources().getColor(
					R.color.greennote));
		} else {
			btncheckcode.setText(getString(R.string.btncheckcode_string)
					+ String.format("(%1$s)", time));
			btncheckcode.setBackgroundColor(getResources().getColor(
					R.color.btnbgcanclick));
		}
	}
}
