/*
 * Second registration step: it shows the target phone number, takes a 6-digit code and checks it
 * with the server, then opens LoginReg3Activity with regType, phone and code. A 60-second
 * countdown keeps the resend button disabled. A Timer thread ticks once per second and lowers time
 * while btimer is set. It posts what=1 (refresh the label) or what=2 (countdown over) to a
 * Handler, which updates the button on the main thread. initTimer arms the countdown, both on
 * create and after a successful resend; clearView disarms it. A RESULT_OK from the next step is
 * passed back to step one.
 */
package com.daldevia.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginReg2Activity extends BaseActivity implements OnClickListener{
	private static final String LOG_TAG=LoginReg2Activity.class.getName();
	
	/**
	 * Measured in timer ticks, and each tick is one second.
	 */
	private static final int timetotal=60;//倒计时总时间
	
	//控件
	private Button btnback;//返回
	private static final int btnbackid=R.id.btn_login_reg2_back;
	
	private Button btnnext;//下一步
	private static final int btnnextid=R.id.btn_login_reg2_next;
	
	private Button btncheckcode;
	private static final int btncheckcodeid=R.id.btn_login_reg2_chkcode;
	
	private EditText txtcheckcode; //验证码

	private TextView txtnote;
	
	private Gson gson;//JSON转换工具
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		try{
			this.setContentView(R.layout.activity_login_reg2);//指定布局文件
			gson=new Gson();
			Intent it=getIntent();
			regType=it.getIntExtra("regType", RegType.Reg);//注册类型
			tel=it.getStringExtra("Tel");//手机号
			initView();
			
			//计时器定义及使用
			timer=new Timer(true);
			// The task is a field initializer and already exists here; it runs every second from
			// now on but counts only while btimer is true.
			timer.schedule(task, 1000,1000 );//1秒执行一次
			// Arms the countdown at once, because the previous screen has just had a code sent.
			initTimer();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(MyApplication.ConfigMap==null){
			//数据初始化
			restart();
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The timer thread would otherwise keep ticking and posting to this finished screen.
		if(timer!=null){
			timer.cancel();
		}
	}
	
	private Timer timer;//计时器定义
	/**
	 * Worked example: initTimer sets 60 and the label shows "(60)"; one second later it is 59 and
	 * shows "(59)"; on the sixtieth tick it reaches 0, what=2 re-enables the button and btimer
	 * goes false.
	 */
	private int time;//计数器
	/**
	 * Written on the UI thread and read and cleared on the timer thread, hence volatile.
	 */
	volatile boolean btimer;//计时标识
	
	private int regType;//注册类型，1--注册用户，2--忘记密码类型
	private String tel;//用户手机
	
	/**
	 * Disarms the countdown: with btimer false the task skips every tick, so no what=2 ever
	 * arrives, and the button is re-enabled here directly.
	 */
	private void clearView(){
		btimer=false;
		txtcheckcode.setText("");
		
		btncheckcode.setEnabled(true);
		setbtnCheckCode(true);
	}
	
	private void initView(){
		btnback=(Button) this.findViewById(btnbackid);
		btnback.setOnClickListener(this);
		
		btnnext=(Button) this.findViewById(btnnextid);
		btnnext.setOnClickListener(this);
		
		btncheckcode=(Button) this.findViewById(btncheckcodeid);
		btncheckcode.setOnClickListener(this);
		
		txtcheckcode=(EditText) this.findViewById(R.id.txt_login_reg2_chkcode);
		txtcheckcode.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		txtnote=(TextView) this.findViewById(R.id.txt_login_reg2_note4);
		// The number received from step one is appended to the note text so the user sees where
		// the code was sent.
		txtnote.setText(getString(R.string.checkcode_note)+tel);
	}
	
	private void initTimer(){
		// time is set before the flag, so the timer thread never counts down a stale time.
		time=timetotal;
		btimer=true;
		btncheckcode.setEnabled(false);
		setbtnCheckCode(false);		
	}
	
	//设置获取验证码按钮是否可用
	private void setbtnCheckCode(boolean bEnable){
		// Only the label and background change here; callers toggle setEnabled themselves. While
		// disabled, the label carries the remaining seconds, e.g. "(42)".
		if(bEnable){
			btncheckcode.setText(getString(R.string.btncheckcode_string));
			btncheckcode.setBackgroundColor(getResources().getColor(R.color.greennote));
		}
		else{
			btncheckcode.setText(getString(R.string.btncheckcode_string)
					+String.format("(%1$s)",time));
			btncheckcode.setBackgroundColor(getResources().getColor(R.color.btnbgcanclick));
		}
	}
	
	private void returnBack(boolean bSucess){
		try{
			//返回上一界面
			Intent it=new Intent(LoginReg2Activity.this,LoginReg1Activity.class);
			this.setResult(bSucess?RESULT_OK:RESULT_CANCELED, it);
			this.finish();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private String checkcode;//验证码
	//检查用户输入是否合法
	private boolean checkInput(){
		boolean bCorrect=false;//正确性
		checkcode=txtcheckcode.getText().toString().trim();
		// Checks run in order: empty, then exactly 6 characters; "12345" fails the second check,
		// "123456" passes.
		if(checkcode==null||checkcode.equals("")){
			Toast.makeText(LoginReg2Activity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
			txtcheckcode.setFocusable(true);
		}
		else if(checkcode.length()!=6){
			Toast.makeText(LoginReg2Activity.this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
			txtcheckcode.setFocusable(true);
		}
		else bCorrect=true;
		return bCorrect;
	}
	
	//下一步
	private void next(){
		if(checkInput()){
			//验证码验证
			checkCheckCode();
		}
	}
	
	//检测验证码有效性
	private void checkCheckCode(){
		String url=AjaxUrl.getUrl("verificationphoneservice");
		Ajax ajax=new Ajax(this);
		// Names the public method below that receives the verification reply.
		ajax.callback="checkCheckCodeCallback";
		List<AjaxModel> params=new ArrayList<AjaxModel>();
		params.add(new AjaxModel("Phone",tel));
		params.add(new AjaxModel("VerificationCode",checkcode));
		ajax.ExecutPostJson(url, params);
	}
	
	public void checkCheckCodeCallback(String url,JSONObject json,AjaxStatus status){
		if(status.getCode()==200&&json!=null){
			try{
				ResponseInfo<ResultInfo> response=new ResponseInfo<ResultInfo>();
				response=gson.fromJson(json.toString(), new TypeToken<ResponseInfo<ResultInfo>>(){}.getType());
				ResponseStatusInfo responseStatus=response.getResponseStatus();
				ResultInfo resultinfo=response.getEntity();
				if (ResponseUtil.checkResponse(responseStatus)){
					if(resultinfo!=null&&resultinfo.isResult()){
						//执行成功
						clearView();
						ToRegActivity();
					}
					else{
						Toast.makeText(LoginReg2Activity.this,"执行失败，请重试", Toast.LENGTH_SHORT).show();
					}
				}
				else{
					showResponseError(LOG_TAG, responseStatus);
				}
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(LoginReg2Activity.this,"执行失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
		else{
			ajaxError(LOG_TAG, status);
		}
	}
	
	private void ToRegActivity(){
		//跳转到注册界面
		Intent it=new Intent(LoginReg2Activity.this,LoginReg3Activity.class);
		it.putExtra("regType", regType);
		it.putExtra("Tel", tel);
		// The verified code goes on to step three, which sends it to the server again together
		// with the password.
		it.putExtra("Checkcode", checkcode);
		this.startActivityForResult(it, 0);
	}
	
	/**
	 * Skips checkInput and reuses the number from the intent; the button only responds once the
	 * countdown has ended or clearView has re-enabled it.
	 */
	private void getCheckCode(){
		String url=AjaxUrl.getUrl("getsmsverificationcodeservice");
		Ajax ajax=new Ajax(this);
		ajax.callback="getCheckCodeCallback";
		List<AjaxModel> params=new ArrayList<AjaxModel>();
		params.add(new AjaxModel("Phone",tel));
		ajax.ExecutPostJson(url, params);
	}
	
	public void getCheckCodeCallback(String url,JSONObject json,AjaxStatus status){
		if(status.getCode()==200&&json!=null){
			try{
				ResponseInfo<ResultInfo> response=new ResponseInfo<ResultInfo>();
				response=gson.fromJson(json.toString(), new TypeToken<ResponseInfo<ResultInfo>>(){}.getType());
				ResponseStatusInfo responseStatus=response.getResponseStatus();
				ResultInfo resultinfo=response.getEntity();
				// Unlike checkCheckCodeCallback, only the status is checked; the entity is
				// ignored. Success restarts the 60-second countdown, while failure leaves the
				// button enabled for another try.
				if (ResponseUtil.checkResponse(responseStatus)){
					//执行成功
					initTimer();
				}
				else{
					showResponseError(LOG_TAG, responseStatus);
				}
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(LoginReg2Activity.this,"执行失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
		else{
			ajaxError(LOG_TAG, status);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel from step three keeps this screen open; only a success is passed on back.
		if(resultCode==RESULT_OK){
			try{
				returnBack(true);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/** 按下返回键 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			returnBack(false);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onClick(View v) {
		try{
			int id=v.getId();
			switch(id){
			case btnbackid://返回
				returnBack(false);
				break;
			case btnnextid://下一步
				next();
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
	
	//定时器Handler
	final Handler handler=new Handler(){
		public void handleMessage(Message msg){
			try{
				switch(msg.what){
				case 1:
					setbtnCheckCode(false);
					break;
				case 2:
					btncheckcode.setEnabled(true);
					setbtnCheckCode(true);
					break;
				default:
					
					break;
				}
				super.handleMessage(msg);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	//计时Task
	TimerTask task=new TimerTask(){
		// Runs on the Timer thread, so it only changes time and btimer and sends messages instead
		// of updating views.
		public void run(){
			try{
				if(btimer){
					time--;
					if(time>0){//计时中
						Message message=new Message();
						message.what=1;
						handler.sendMessage(message);
					}
					else{//计时结束
						Message message=new Message();
						message.what=2;
						handler.sendMessage(message);
						// Cleared after the what=2 message is sent, so later ticks do nothing
						// until initTimer arms the countdown again.
						btimer=false;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
}
