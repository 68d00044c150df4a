/*
 * Final step: it takes a password twice, checks it, and submits it with the phone number, the
 * verified code and regType to customerservice. For RegType.Reg, the returned customer is stored
 * as the logged-in user. For any other type, the reply counts as a password change. Either success
 * finishes with RESULT_OK, which each earlier screen's onActivityResult turns into its own
 * RESULT_OK, so the whole chain closes. A progress bar is shown during the request and hidden on
 * every callback path. The checkbox switches both password fields between masked and visible.
 */
package com.daldevia.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

public class LoginReg3Activity extends BaseActivity implements OnClickListener{
	private static final String LOG_TAG = LoginReg3Activity.class.getName();

	// 控件
	private Button btnback;// 返回
	private static final int btnbackid = R.id.btn_login_reg3_back;

	private Button btnfinish;// 完成
	private static final int btnfinishid = R.id.btn_login_reg3_finish;

	private EditText txtpwd; // 密码
	private EditText txtrepwd;// 重输密码
	private CheckBox checkshowpwd;// 显示密码勾选框
	private static final int checkshowpwdid = R.id.chk_login_reg3_showpwd;

	private Gson gson;// JSON转换工具

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_login_reg3);// 指定布局文件
			gson = new Gson();
			Intent it = getIntent();
			// Besides being sent as "Type", this decides in regCallback whether a success logs the
			// user in or is reported as a password change.
			regType = it.getIntExtra("regType", RegType.Reg);// 注册类型
			tel = it.getStringExtra("Tel");// 手机号
			// The code already verified on the previous screen; it is sent again with the
			// password.
			checkcode=it.getStringExtra("Checkcode");//验证码
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (MyApplication.ConfigMap == null) {
			// 数据初始化
			restart();
		}
	}

	private int regType;//注册类型，1--注册用户，2--忘记密码类型
	private String tel;//用户手机
	private String checkcode;//验证码

	private void initView() {
		btnback = (Button) this.findViewById(btnbackid);
		btnback.setOnClickListener(this);
		btnfinish=(Button) this.findViewById(btnfinishid);
		btnfinish.setOnClickListener(this);
		
		checkshowpwd = (CheckBox) this.findViewById(checkshowpwdid);
		// Handled in onClick through its id, so toggling the box calls showPwd.
		checkshowpwd.setOnClickListener(this);

		txtpwd = (EditText) this.findViewById(R.id.txt_login_reg3_pwd);
		txtrepwd=(EditText) this.findViewById(R.id.txt_login_reg3_repwd);
	}

	private String pwd;//密码
	private String repwd;//重输密码
	
	// 检查用户输入是否合法
	private boolean checkInput() {
		// Checks run in order: password empty, shorter than 6, confirmation empty, mismatch; the
		// first failure shows a toast and returns false. "abc12" fails on length; "abc123" against
		// "abc124" fails on mismatch. Both values are trimmed before comparing and sending.
		boolean bCorrect = false;// 正确性
		pwd = txtpwd.getText().toString().trim();
		if(pwd==null||pwd.equals("")){
			Toast.makeText(LoginReg3Activity.this, "请输入密码",
					Toast.LENGTH_SHORT).show();
			txtpwd.setFocusable(true);
			
		}
		else if(pwd.length()<6){
			Toast.makeText(LoginReg3Activity.this, "密码长度不允许小于6位",
					Toast.LENGTH_SHORT).show();
			txtpwd.setFocusable(true);
		}
		else{
			repwd = txtrepwd.getText().toString().trim();
			if(repwd==null||repwd.equals("")){
				Toast.makeText(LoginReg3Activity.this, "请再次输入密码",
						Toast.LENGTH_SHORT).show();
				txtrepwd.setFocusable(true);
			}
			else if(!pwd.equals(repwd)){
				Toast.makeText(LoginReg3Activity.this, "两次密码输入不一致，请重新输入",
						Toast.LENGTH_SHORT).show();
				txtrepwd.setFocusable(true);
			}
			else bCorrect=true;
		}
		return bCorrect;
	}

	// 注册流程
	private void regProcess() {
		// 如果输入合法
		if (checkInput()) {
			report();
		}
	}

	// 提交注册
	private void report(){
		// Shown before the request is sent; every path through regCallback hides it again.
		showpBar(true);
		String url=AjaxUrl.getUrl("customerservice");
		Ajax ajax=new Ajax(this);
		ajax.callback="regCallback";
		List<AjaxModel> params=new ArrayList<AjaxModel>();
		params.add(new AjaxModel("Pwd",pwd));
		params.add(new AjaxModel("Phone",tel));
		params.add(new AjaxModel("VerificationCode",checkcode));
		// Sent as a decimal string, so 1 goes out as "1".
		params.add(new AjaxModel("Type",String.valueOf(regType)));
		ajax.ExecutPostJson(url, params);
	}
	
	public void regCallback(String url,JSONObject json,AjaxStatus status){
		if(status.getCode()==200&&json!=null){
			try{
				ResponseInfo<CustomerDTO> response=new ResponseInfo<CustomerDTO>();
				// Here the entity type is CustomerDTO, not the ResultInfo used in the earlier
				// steps.
				response=gson.fromJson(json.toString(), new TypeToken<ResponseInfo<CustomerDTO>>(){}.getType());
				ResponseStatusInfo responseStatus=response.getResponseStatus();
				CustomerDTO customer=response.getEntity();
				if (ResponseUtil.checkResponse(responseStatus)){
					// A non-null customer is required for success even in the password-change
					// branch.
					if(customer!=null){
						//执行成功
						if(regType==RegType.Reg){
							LoginProcess(customer);//登录操作
						}
						else{
							changePwdProcess();//修改密码成功
						}
						// Needed because the early return skips the shared hide at the end of the
						// method.
						showpBar(false);
						return;
					}
					else{
						Toast.makeText(LoginReg3Activity.this,"执行失败，请重试", Toast.LENGTH_SHORT).show();
					}
				}
				else{
					showResponseError(LOG_TAG, responseStatus);
				}
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(LoginReg3Activity.this,"执行失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
		else{
			ajaxError(LOG_TAG, status);
		}
		// Reached on every failure path: bad status, null entity, server error or parse exception.
		showpBar(false);
	}
	
	public void LoginProcess(CustomerDTO customer){
		Toast.makeText(LoginReg3Activity.this, "注册成功",
				Toast.LENGTH_SHORT).show();
		// The customer is stored both in the application-wide field and through LoginManager.
		MyApplication.LoginCustomer=customer;
		LoginManager.SetActiveCustome(customer);
		returnBack(true);//注册成功，返回
	}
	
	private void changePwdProcess(){
		Toast.makeText(LoginReg3Activity.this, "修改密码成功",
				Toast.LENGTH_SHORT).show();
		returnBack(true);//修改密码成功，返回
	}
	
	/**显示密码*/
	private void showPwd(){
		if(checkshowpwd.isChecked()){//显示密码
			// After each field's input type is replaced, setSelection(0, length) selects that
			// field's whole text.
			txtpwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			Editable etable=txtpwd.getText();
			txtpwd.setSelection(0, etable.length());
			
			txtrepwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			etable=txtrepwd.getText();
			txtrepwd.setSelection(0, etable.length());
		}
		else{
			txtpwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			Editable etable=txtpwd.getText();
			txtpwd.setSelection(0, etable.length());
			
			txtrepwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			etable=txtrepwd.getText();
			txtrepwd.setSelection(0, etable.length());
		}
	}
	
	//返回并界面退出
	private void returnBack(boolean bSucess){
		try{
			//返回上一界面
			Intent it=new Intent(LoginReg3Activity.this,LoginReg2Activity.class);
			this.setResult(bSucess?RESULT_OK:RESULT_CANCELED, it);
			this.finish();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/** 按下返回键 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts, and returning true consumes it, so the result is always set
		// through returnBack.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			returnBack(false);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onClick(View v) {
		try {
			int id = v.getId();
			switch (id) {
			case btnbackid:// 返回
				returnBack(false);
				break;
			case checkshowpwdid://显示密码
				showPwd();
				break;
			case btnfinishid://注册完成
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
