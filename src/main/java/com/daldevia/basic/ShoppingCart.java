/*
 * Sends shopping-cart requests for the logged-in customer and their store. AddToCart posts a
 * product number and quantity once the login check passes, and shows the activity's progress bar.
 * getCartCount sends a count query once the user check passes. Both read the customer and store
 * numbers from MyApplication, set a callback name for the reply and swallow exceptions.
 */
package com.daldevia.basic;

import android.content.Context;

import com.daldevia.app.base.BaseActivity;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车处理类
 */
public class ShoppingCart {
	private static final String LOG_TAG = ShoppingCart.class.getName();

	/**
	 * 添加商品到购物车里
	 * 
	 * @param context
	 * @param productSysNo
	 *            商品编号
	 * @param num
	 *            数量
	 */
	public void AddToCart(Context context, int productSysNo, int num) {
		if (CheckLogin.checkLogin(context)) {
			((BaseActivity) context).showpBar(true);
			try {
				// 声明Ajax的内部对象
				Ajax ajax = new Ajax(context);
				// 用list对象来传递参数
				List<AjaxModel> lstModel = new ArrayList<AjaxModel>();
				// 添加参数
				lstModel.add(new AjaxModel("CustomerSysno", String
						.valueOf(MyApplication.LoginCustomer.getSysNo())));
				lstModel.add(new AjaxModel("StoreSysno", String
						.valueOf(MyApplication.CustomerStore.getSysNo())));
				lstModel.add(new AjaxModel("ProductSysNo", String
						.valueOf(productSysNo)));
				lstModel.add(new AjaxModel("Num", String.valueOf(num)));
				// 设置回调函数
				ajax.callback = "addCartCallback";
				// 获取Url地址
				String url = AjaxUrl.getUrl("addshoppingcartservice");
				// 调用post方法执行查询
				ajax.ExecutPostJson(url, lstModel);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * 查询购物车商品总数
	 * 
	 * @param context
	 */
	public void getCartCount(Context context) {
		// Uses checkUser rather than checkLogin, so the count is requested only when that check
		// passes, and nothing happens otherwise.
		if (CheckLogin.checkUser(context)) {
		
			try {
				// 声明Ajax的内部对象
				Ajax ajax = new Ajax(context);
				// 用list对象来传递参数
				List<AjaxModel> lstModel = new ArrayList<AjaxModel>();
				// 添加参数
				lstModel.add(new AjaxModel("CustomerSysno", String
						.valueOf(MyApplication.LoginCustomer.getSysNo())));
				lstModel.add(new AjaxModel("StoreSysno", String
						.valueOf(MyApplication.CustomerStore.getSysNo())));
				// 设置回调函数
				ajax.callback = "getCartCountCallback";
				// 获取Url地址
				String url = AjaxUrl.getUrl("getshoppingcartservice");
				// 执行查询
				ajax.ExecutJson(url, lstModel);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
