/*
 * Static checks of MyApplication.LoginCustomer, where a null customer or a SysNo of -1 means
 * nobody is logged in. The Context overloads also show a prompt and open LoginActivity when the
 * check fails, while the no-argument methods only return the result.
 */
package com.daldevia.basic;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.daldevia.app.login.LoginActivity;

public class CheckLogin {
	
	public static boolean checkUser(Context mContext){
		boolean b=false;
		// This needs only a customer number; unlike checkLogin it does not look at the session ID.
		if (MyApplication.LoginCustomer != null
				&& MyApplication.LoginCustomer.getSysNo() != -1 ){
			b=true;
		}else{
			Toast.makeText(mContext, "您尚未登录，请先登录", Toast.LENGTH_SHORT).show();
			Intent it=new Intent(mContext,LoginActivity.class);
			mContext.startActivity(it);
		}
		return b;
	}
	
	public static boolean isTempUser(){
		
		// A customer type of "0" marks a temporary user, and a null type counts as not temporary.
		if (MyApplication.LoginCustomer != null
				&& MyApplication.LoginCustomer.getSysNo() != -1 
				&& MyApplication.LoginCustomer.getCustomerType() != null
				&& MyApplication.LoginCustomer.getCustomerType().equals("0")){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean checkLogin(Context mContext){
		boolean b=false;
		// Requires a non-empty session ID as well as a customer number; a failure shows the prompt
		// and opens LoginActivity.
		if (MyApplication.LoginCustomer != null
				&& MyApplication.LoginCustomer.getSysNo() != -1 
				&& MyApplication.LoginCustomer.getSessionID() != null 
				&& !MyApplication.LoginCustomer.getSessionID().equals(""))
		{
			b=true;
		}else{
			Toast.makeText(mContext, "您尚未登录，请先登录", Toast.LENGTH_SHORT).show();
			Intent it=new Intent(mContext,LoginActivity.class);
			mContext.startActivity(it);
		}
		return b;
	}
	
	
	public static boolean IsExistsUser(){
		
		if (MyApplication.LoginCustomer != null
				&& MyApplication.LoginCustomer.getSysNo() != -1){
			
			return true;
		}else{
			return false;
		}
		
	}
	
	public static boolean checkLogin(){
		
		// Same test as checkLogin(Context), but silent: no toast and no navigation.
		if (MyApplication.LoginCustomer != null
				&& MyApplication.LoginCustomer.getSysNo() != -1 
				&& MyApplication.LoginCustomer.getSessionID() != null 
				&& !MyApplication.LoginCustomer.getSessionID().equals("")){
			
			return true;
		}else{
			
			return false;
			
		}
		
	}
}
