/*
 * Shows a payment confirmation with the paid amount and closes when its back button is pressed.
 */
package com.daldevia.app.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;

public class PaySuccessActivity extends BaseActivity {
	private static final String LOG_TAG = PaySuccessActivity.class.getName();
	private double amount;
	
	// content view
	private Button btnback;
	private TextView txtAmount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_paysuccess);
			Intent it = getIntent();
			// A missing Amount extra defaults to 0, which shows as 0.00.
			amount = it.getDoubleExtra("Amount", 0);
			
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView(){
		btnback = (Button) findViewById(R.id.paysuccess_btn_back);
		txtAmount = (TextView) findViewById(R.id.paysuccess_text);
		// Two decimals are shown, so 25.5 appears as 25.50.
		txtAmount.setText(String.format("您已成功支付%.2f元", amount));
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
