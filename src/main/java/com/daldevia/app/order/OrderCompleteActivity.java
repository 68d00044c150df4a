/*
 * Shows the summary of a just-placed order, taken from the serialized "OrderInfo" extra, and lets
 * the user go back, open the order detail, open the order list or pay. toPay chooses Alipay or
 * WeChat from the order's pay type and requests payment data. A successful payment arrives either
 * through the Alipay success listener or through OnWXPayResponse. It then swaps the pay button for
 * the view-orders button and creates an order coupon with NetPayRedPaperProcess. That same process
 * object is later used by the WeChat share callback to log the share, so coupon creation must come
 * first. onDestroy unregisters both WeChat listeners.
 */
package com.daldevia.app.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.basic.NetPayRedPaperProcess;
import com.daldevia.model.OrderCompeleteDTO;
import com.daldevia.model.util.OrderStatus;
import com.daldevia.model.util.PayType;
import com.daldevia.pay.OnPayErrorListener;
import com.daldevia.pay.OnPaySucessListener;
import com.daldevia.pay.ali.AliPayProcess;
import com.daldevia.util.ConvertUtil;
import com.daldevia.wxutil.WechatPay;
import com.daldevia.wxutil.WechatShare;

public class OrderCompleteActivity extends BaseActivity implements View.OnClickListener, WechatPay.OnWXPayResponseListener, WechatShare.OnWXShareResponseListener {
	// 定义Log标签，用于打印日志
	private static final String LOG_TAG = OrderCompleteActivity.class.getName();
	
	/**
	 * Resource ids are kept as constants so onClick can use them as switch case labels.
	 */
	private static final int btnbackId = R.id.ordercomplete_title_back;
	private static final int btnseeId = R.id.ordercomplete_seebutton;
	private static final int btnpayId = R.id.ordercomplete_paybutton;
	private static final int orderlayoutId = R.id.ordercomplete_layout2;
	
    private Button btnback;
    private ImageButton btnsee;
    private ImageButton btnpay;
    private TextView txttime;
    private TextView txtOrderId;
    private TextView txtCount;
    private TextView txtAmount;
    private TextView txtPayType;
    private TextView txtWeigh;
    private TextView txtTimememo;
    private RelativeLayout orderlayout;
    
    /**
     * Every display and payment step reads this object, so a missing extra makes showOrderInfo
     * throw, and onCreate only prints that exception.
     */
    private OrderCompeleteDTO orderInfo;
    
	/**
	 * Set only in creatSoCoupon after a successful payment; OnWXShareResponse relies on it for
	 * share logging.
	 */
	private NetPayRedPaperProcess process;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.activity_ordercomplete);
            
            orderInfo = (OrderCompeleteDTO)this.getIntent().getSerializableExtra("OrderInfo");
			
            // Views must be looked up before showOrderInfo fills the text fields and showButton
            // toggles btnsee and btnpay.
            initView();
            initButton();
            showOrderInfo();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

	/**
     * 初始化界面
     */
	private void initView()
	{
		txttime = (TextView)findViewById(R.id.ordercomplete_texttime);
		txtOrderId = (TextView)findViewById(R.id.ordercomplete_textorderid);
		txtCount = (TextView)findViewById(R.id.ordercomplete_textcount);
		txtAmount = (TextView)findViewById(R.id.ordercomplete_textamount);
		txtPayType = (TextView)findViewById(R.id.ordercomplete_textpaytype);
		txtWeigh = (TextView)findViewById(R.id.ordercomplete_text2);
		txtTimememo = (TextView)findViewById(R.id.ordercomplete_text3);
		orderlayout = (RelativeLayout)findViewById(orderlayoutId);
		// The whole order summary area is clickable and opens the order detail screen.
		orderlayout.setOnClickListener(this);
	}
	
	/** 
	 * 设置按钮的事件监控
	 */
	private void initButton()
	{
		btnback = (Button)findViewById(btnbackId);
		btnback.setOnClickListener(this);
		btnsee = (ImageButton)findViewById(btnseeId);
		btnsee.setOnClickListener(this);
		btnpay = (ImageButton)findViewById(btnpayId);
		btnpay.setOnClickListener(this);
	}
	
	/** 
	 * 显示订单信息
	 */
	private void showOrderInfo()
	{
		txtOrderId.setText(orderInfo.getSoID());
		txtCount.setText(String.format("%1$s种", orderInfo.getProductCount()));
		// When the pay type code has no entry, or an empty name, in the map, the raw code is shown
		// instead.
		String payType = PayType.Pay_Type.get(orderInfo.getPayType());
		if(payType != null && payType.length() > 0)
			txtPayType.setText(payType);
		else
			txtPayType.setText(orderInfo.getPayType());
		// The total is product price plus transport fee, passed through ConvertUtil.getPrice; a
		// result of 12.5 is shown as "￥12.50".
		double price = ConvertUtil.getPrice(orderInfo.getProductTotalPrice() + orderInfo.getTransFee());
		txtAmount.setText(String.format("￥%.2f", price));
		txtTimememo.setText(orderInfo.getOrderNotice());
		// Only an order still waiting for payment switches to the pay button; otherwise the
		// layout's default visibility stays.
		if(orderInfo.getOrderFromStatus().equals(OrderStatus.WaitingPay))
			showButton(true);
	}
	
	/** 
	 * 按钮事件监控
	 */
	public void onClick(View v)
	{
		try
		{
	        int Id = v.getId();
	        switch(Id)
	        {
				case btnbackId:
					this.finish();
					break;
				case orderlayoutId:
					toOrderDetail();
					break;
				case btnseeId:
					toOrderList();
					break;
				case btnpayId:
					toPay();
					break;
	        }
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Opens the order list with an empty "OrderStatus" and finishes this screen, so pressing back
	 * does not return here.
	 */
	private void toOrderList()
	{
		Bundle mBundle = new Bundle();
		mBundle.putString("OrderStatus", "");
		Intent it = new Intent(OrderCompleteActivity.this, OrderListActivity.class);
		it.putExtras(mBundle);
		startActivity(it);
		finish();
	}
	
	private void toPay()
	{
		// A pay type matching neither channel does nothing; for WeChat the listener is registered
		// before the request so the response reaches OnWXPayResponse.
		if(orderInfo.getPayType().equals(PayType.zhifubao))
		{
			getAliPayData(orderInfo.getSOSysNo());
		}
		if(orderInfo.getPayType().equals(PayType.weixin))
		{
	        WechatPay.setOnWXPayResponseListener(this, this);
			getWXPayData(orderInfo.getSOSysNo());
		}
	}
	
	/**
	 * Runs only after a successful payment: registers the share listener, then creates the coupon
	 * for this order and keeps the process for share logging.
	 */
	private void creatSoCoupon()
	{
		WechatShare.setOnWXShareResponseListener(this, this);
		process = new NetPayRedPaperProcess(this);
		process.createSoCoupon(orderInfo.getSOSysNo());
		return;
	}

	/**
	 * If process has not been set yet, the resulting exception is only printed.
	 */
	public void OnWXShareResponse()
	{
		try
		{
			process.shareLog();
		}catch(Exception e){
			e.printStackTrace();
		}
		return;
	}
	
	@Override
	public void toAliPay(String signString)
	{
		try
		{
			// On success the payment result is reported with the order id, the buttons are flipped
			// and a coupon is created; the error listener ignores failures, and setup exceptions
			// show a toast suggesting another payment method.
			AliPayProcess pay = new AliPayProcess(this, signString);
			pay.setOnPaySucessListener(
				new OnPaySucessListener()
		     	{
		    		@Override
		    		public void OnPaySucess(String strResult) 
		    		{	
		    			try
		    			{
			    			reportPaySuccess(strResult, orderInfo.getSoID());
			    			showButton(false);
							creatSoCoupon();
		    			}catch(Exception e){
		    				e.printStackTrace();
		    			}
		    		}
		     	});
			pay.setOnPayErrorListener(
					new OnPayErrorListener()
			     	{
						@Override
						public void OnPayError(String error) 
						{
						}	    		
			     	});
			pay.PayProcess();
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(this, "支付宝出现异常，请您改用其他支付方式", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Same post-payment steps as the Alipay success path, without reporting a result string.
	 */
	public void OnWXPayResponse()
	{
		try
		{
			showButton(false);
			creatSoCoupon();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	//showButton
	private void showButton(boolean bPay)
	{
		if(bPay)
		{
			btnsee.setVisibility(View.GONE);
			btnpay.setVisibility(View.VISIBLE);
		}
		else
		{
			btnsee.setVisibility(View.VISIBLE);
			btnpay.setVisibility(View.GONE);
		}
	}
	
	private void toOrderDetail()
	{
		// This screen stays open, and the detail screen gets the order's system number under
		// "SOSysNo".
		Intent it = new Intent(OrderCompleteActivity.this, OrderDetailActivity.class);
		it.putExtra("SOSysNo", orderInfo.getSOSysNo());
		startActivity(it);
	}

    /** 
     * 该方法会在Activity对象被销毁前调用  
     */
	protected void onDestroy()
	{
	    // Unregisters this activity so WeChat pay and share callbacks no longer reach it after
	    // destruction.
	    super.onDestroy();
	    WechatPay.unset(this);
	    WechatShare.unset(this);
	}

}
