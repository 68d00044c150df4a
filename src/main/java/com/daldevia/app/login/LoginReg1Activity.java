/*
 * Collects a phone number and asks the server to send an SMS verification code to it. On success
 * it opens LoginReg2Activity, passing on the number and the regType it was started with. Results
 * travel back along the chain: when the next screen finishes with RESULT_OK, this screen also
 * finishes with RESULT_OK. Back, by key or button, finishes with RESULT_CANCELED. The Ajax helper
 * is given the callback's name as a string, so that string and the public getCheckCodeCallback
 * must be kept in step.
 */
package com.daldevia.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.ResultInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginReg1Activity extends BaseActivity implements OnClickListener{
	private static final String LOG_TAG=LoginReg1Activity.class.getName();
	
	//控件
	private Button btnback;//返回
	/**
	 * Kept as static final ints so they can be used as case labels in onClick's switch.
	 */
	private static final int btnbackid=R.id.btn_login_reg1_back;
	
	private Button btncheckcode;
	private static final int btncheckcodeid=R.id.btn_login_reg1_chkcode;
	
	private EditText txtphonenum; //手机号码
	
	private Gson gson;//JSON转换工具
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		try{
			this.setContentView(R.layout.activity_login_reg1);//指定布局文件
			gson=new Gson();
			Intent it=getIntent();
			// Falls back to RegType.Reg when the caller sent no regType; the value is only
			// forwarded to the next screen, never used here.
			regType=it.getIntExtra("regType", RegType.Reg);//注册类型
			initView();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Checked on every resume, not only on create, so coming back to this screen also triggers
		// the inherited restart() whenever ConfigMap is null.
		if(MyApplication.ConfigMap==null){
			//数据初始化
			restart();
		}
	}
	
	private int regType;//注册类型，1--注册用户，2--忘记密码类型
	/**
	 * Set by checkInput and read later by ToRegActivity, so the next screen gets the number from
	 * the most recent check.
	 */
	private String tel;//用户手机
	
	private void initView(){
		btnback=(Button) this.findViewById(btnbackid);
		btnback.setOnClickListener(this);
		btncheckcode=(Button) this.findViewById(btncheckcodeid);
		btncheckcode.setOnClickListener(this);
		
		txtphonenum=(EditText) this.findViewById(R.id.txt_login_reg1_phonenum);
		// Only selects a numeric keypad; it sets no length or format limit on the number.
		txtphonenum.setInputType(InputType.TYPE_CLASS_NUMBER);
	}
	
	//检查用户输入是否合法
	private boolean checkInput(){
		boolean bCorrect=true;//正确性
		// Because of trim, input made only of spaces counts as empty; any other non-empty text
		// passes and is sent to the server as is.
		tel=txtphonenum.getText().toString().trim();
		if(tel==null||tel.equals("")){
			Toast.makeText(LoginReg1Activity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			txtphonenum.setFocusable(true);
			bCorrect=false;
		}
		return bCorrect;
	}
	
	//获取验证码
	private void getCheckCode(){
		if(checkInput()){
			String url=AjaxUrl.getUrl("getsmsverificationcodeservice");
			Ajax ajax=new Ajax(this);
			// Names the public method below that receives the server's reply.
			ajax.callback="getCheckCodeCallback";
			List<AjaxModel> params=new ArrayList<AjaxModel>();
			params.add(new AjaxModel("Phone",tel));
			ajax.ExecutPostJson(url, params);
		}
	}
	
	public void getCheckCodeCallback(String url,JSONObject json,AjaxStatus status){
		// A non-200 status or an empty body goes to ajaxError; a reply that fails to parse is
		// caught below and shown as a generic retry toast.
		if(status.getCode()==200&&json!=null){
			try{
				ResponseInfo<ResultInfo> response=new ResponseInfo<ResultInfo>();
				response=gson.fromJson(json.toString(), new TypeToken<ResponseInfo<ResultInfo>>(){}.getType());
				ResponseStatusInfo responseStatus=response.getResponseStatus();
				ResultInfo resultinfo=response.getEntity();
				if (ResponseUtil.checkResponse(responseStatus)){
					if(resultinfo!=null&&resultinfo.isResult()){
						//执行成功
						ToRegActivity();
					}
					else{
						Toast.makeText(LoginReg1Activity.this,"执行失败，请重试", Toast.LENGTH_SHORT).show();
					}
				}
				else{					
					showResponseError(LOG_TAG, responseStatus);
					// After the error is shown, error code 302401 still moves on to the next
					// screen, just as success does; every other error code leaves the user here.
					if(responseStatus.getErrorCode()==302401){
						//直接跳转到注册页面
						ToRegActivity();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(LoginReg1Activity.this,"执行失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
		else{
			ajaxError(LOG_TAG, status);
		}
	}
	
	private void ToRegActivity(){
		//跳转到注册界面
		Intent it=new Intent(LoginReg1Activity.this,LoginReg2Activity.class);
		it.putExtra("regType", regType);
		it.putExtra("Tel", tel);
		// onActivityResult ignores the request code 0 and looks only at the result code.
		this.startActivityForResult(it, 0);
	}
	
	private void returnBack(boolean bSucess){
		try{
			//返回登录界面
			Intent it=new Intent(LoginReg1Activity.this,LoginActivity.class);
			// setResult delivers the result to whichever activity started this one; the
			// LoginActivity intent only travels as result data.
			this.setResult(bSucess?RESULT_OK:RESULT_CANCELED, it);
			this.finish();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/** 按下返回键 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts (repeat count 0), and returning true consumes it so the
		// default back handling does not also run.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			returnBack(false);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel from the next screen leaves this one open, so the user can correct the number
		// and request a new code.
		if(resultCode==RESULT_OK){
			try{
				returnBack(true);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	public void onClick(View v) {
		try{
			int id=v.getId();
			switch(id){
			case btnbackid://返回
				returnBack(false);
				break;
			case btncheckcodeid://获取验证码
				getCheckCode();
				break;
			default:
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
