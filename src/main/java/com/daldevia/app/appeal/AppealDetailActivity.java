/*
 * Shows the details of one appeal, taken either from an appeal object passed in the launching
 * intent or, when that is absent, fetched from the appeal list service by the appeal number in the
 * intent. onCreate creates the Ajax and Gson helpers, binds the views, then fills them through
 * showData, directly or after getAppealCallback receives the reply. Tapping one of up to three
 * thumbnails hides the scroll view and loads that image full size into a single overlay view.
 * Tapping the overlay, the title back button or the back key closes the overlay first, and only a
 * later back finishes the activity.
 */
package com.daldevia.app.appeal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.SOAppealInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppealDetailActivity extends BaseActivity implements View.OnClickListener {

	
	/**
	 * Tag passed to showResponseError and ajaxError so their reports name this screen.
	 */
	private static final String LOG_TAG = AppealDetailActivity.class
			.getName();
	/**
	 * These ids serve as case labels in onClick and showImageMax, so they must stay compile-time
	 * constants.
	 */
	private static final int btnbackid = R.id.appealdetail_title_back;
	private static final int imageViewid1 = R.id.appealdetail_image1;
	private static final int imageViewid2 = R.id.appealdetail_image2;
	private static final int imageViewid3 = R.id.appealdetail_image3;
	private static final int imageViewMaxid = R.id.appealdetail_imagemax;

	/**
	 * Set from the intent extra or from the first entity of the service reply; showData and
	 * showImageMax read it.
	 */
	private SOAppealInfo appealInfo;
	/**
	 * Consulted only when no appeal object came with the intent.
	 */
	private String appealSysNo;
	private TextView txtOrderId,txtAppealId,txtName,txtStatus,txtTime,txtAudit,txtAuditTime,txtReason;
	private ImageView imageView1,imageView2,imageView3,imageViewMax;
	private ScrollView scrollView;
	private Button btnAppeal;
	private Button btnback;
	private Ajax ajax;
	private Gson gson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_appealdetail);

			Intent intent = getIntent();
			appealInfo = (SOAppealInfo) intent.getSerializableExtra("SOAppealInfo");
			appealSysNo = intent.getStringExtra("AppealSysNo");
			
			// The helpers are created before initView and showData because both load paths call
			// showData, which needs ajax for the images.
			ajax  = new Ajax(this);
			gson = new Gson();
			
			initView();
			initButton();
			// The passed object takes priority over the number; with neither, the views keep their
			// layout defaults and nothing is requested.
			if(appealInfo != null)
			{
				showData();
			}
			else if(appealSysNo !=null &&appealSysNo.length() >0)
			{
				getAppeal();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView()
	{
		txtOrderId = (TextView) findViewById(R.id.appealdetail_orderid);
		txtAppealId = (TextView) findViewById(R.id.appealdetail_appealid);
		txtName= (TextView) findViewById(R.id.appealdetail_itemname);
		txtStatus= (TextView) findViewById(R.id.appealdetail_status);
		txtTime= (TextView) findViewById(R.id.appealdetail_time);
		
		txtAudit= (TextView) findViewById(R.id.appealdetail_audittext);
		txtAuditTime = (TextView) findViewById(R.id.appealdetail_audittime);
		txtReason = (TextView) findViewById(R.id.appealdetail_reason);
		
		scrollView = (ScrollView) findViewById(R.id.appealdetail_scroll);
		imageViewMax = (ImageView) findViewById(R.id.appealdetail_imagemax);
		// The overlay is clickable too, so tapping the enlarged image closes it.
		imageViewMax.setOnClickListener(this);
		
		imageView1= (ImageView) findViewById(R.id.appealdetail_image1);
		imageView1.setOnClickListener(this);
		
		imageView2= (ImageView) findViewById(R.id.appealdetail_image2);
		imageView2.setOnClickListener(this);
		
		imageView3= (ImageView) findViewById(R.id.appealdetail_image3);
		imageView3.setOnClickListener(this);
		
	}

	/**
	 * Asks for page 1 with a page size of 1, filtered by the logged-in customer and this appeal
	 * number, so the first entity of the reply is the wanted appeal; the reply goes to
	 * getAppealCallback by name.
	 */
	private void getAppeal()
	{
		String url = AjaxUrl.getUrl("GetSOAppealListService");
		Ajax appealAjax = new Ajax(this);
		appealAjax.callback = "getAppealCallback";
		List<AjaxModel> params = new ArrayList<AjaxModel>();
		params.add(new AjaxModel("CustomerSysNo",String.valueOf(MyApplication.LoginCustomer.getSysNo())));
		params.add(new AjaxModel("AppealSysNo",appealSysNo));
		params.add(new AjaxModel("PageSize","1"));
		params.add(new AjaxModel("CurrentPage","1"));
		appealAjax.ExecutJson(url, params);
	}
	
	/**
	 * Only a successful status with a non-empty list reaches showData and returns early. Every
	 * other outcome (empty list, error status, parse exception, non-200 HTTP code or null body)
	 * falls through to showLoadMore(false). For example, a 200 reply whose entity list is empty
	 * shows nothing and reports no error.
	 */
	public void getAppealCallback(String url, JSONObject json, AjaxStatus status) {
		
		if (status.getCode() == 200 && json != null) {
			try {
				ResponseInfo<List<SOAppealInfo>> response = new ResponseInfo<List<SOAppealInfo>>();
				// The TypeToken keeps the generic element type, which a plain class literal would
				// lose, so Gson builds SOAppealInfo objects in the list.
				response = gson.fromJson(json.toString(),
						new TypeToken<ResponseInfo<List<SOAppealInfo>>>() {
						}.getType());

				ResponseStatusInfo responseStatus = response.getResponseStatus();
				List<SOAppealInfo> listInfo = response.getEntity();
				if (ResponseUtil.checkResponse(responseStatus)) {
					if(listInfo != null && listInfo.size() >0)
					{
						appealInfo = listInfo.get(0);
						showData();
						return;
					}
				} else {
					showResponseError(LOG_TAG, responseStatus);
				}
			} catch (Exception e) {
				 e.printStackTrace();
			}
		} else {
			ajaxError(LOG_TAG, status);
		}
		showLoadMore(false);
	}

	/**
	 * Text fields are always overwritten. An image view is loaded and made visible only when its
	 * URL is non-null and non-empty; otherwise it keeps its layout visibility.
	 */
	private void showData()
	{
		txtAppealId.setText(appealInfo.getSysNo());
		txtOrderId.setText(appealInfo.getSOID());
		txtName.setText(appealInfo.getProductName());
		txtStatus.setText(appealInfo.getStatusName());
		txtTime.setText(appealInfo.getRowCreateDate());
		
		txtAudit.setText(appealInfo.getAuditContent());
		txtAuditTime.setText(appealInfo.getAuditTime());
		
		txtReason.setText(appealInfo.getAppealReason());
		
		if(appealInfo.getImageUrl1() !=null && appealInfo.getImageUrl1().length() > 0)
		{
			ajax.LoadImage(imageView1, appealInfo.getImageUrl1(), false, true);
			imageView1.setVisibility(View.VISIBLE);
		}
		if(appealInfo.getImageUrl2() !=null && appealInfo.getImageUrl2().length() > 0)
		{
			ajax.LoadImage(imageView2, appealInfo.getImageUrl2(), false, true);
			imageView2.setVisibility(View.VISIBLE);
		}
		if(appealInfo.getImageUrl3() !=null && appealInfo.getImageUrl3().length() > 0)
		{
			ajax.LoadImage(imageView3, appealInfo.getImageUrl3(), false, true);
			imageView3.setVisibility(View.VISIBLE);
		}
	}
	
	private void initButton()
	{
		btnback = (Button) findViewById(R.id.appealdetail_title_back);
		btnback.setOnClickListener(this);
	}

	/**
	 * Hides the details and shows the overlay, then reloads the tapped thumbnail's URL into the
	 * overlay. An id outside the three thumbnails shows the overlay without loading a new image.
	 */
	private void showImageMax(int id)
	{
		scrollView.setVisibility(View.GONE);
		imageViewMax.setVisibility(View.VISIBLE);
		switch(id)
		{
		case imageViewid1:
			ajax.LoadImage(imageViewMax, appealInfo.getImageUrl1(), false, true);
			break;
		case imageViewid2:
			ajax.LoadImage(imageViewMax, appealInfo.getImageUrl2(), false, true);
			break;
		case imageViewid3:
			ajax.LoadImage(imageViewMax, appealInfo.getImageUrl3(), false, true);
			break;			
		}
	}

	@Override
	public boolean handleBack() {
		if (imageViewMax.getVisibility() == View.VISIBLE) {
			hideMaxImageView();
		} else {
			this.finish();
		}
		return true;
	}
	
	private void hideMaxImageView() {
		scrollView.setVisibility(View.VISIBLE);
		imageViewMax.setVisibility(View.GONE);
		// Clearing the drawable stops the next enlargement from briefly showing the previous
		// picture while the new one loads.
		imageViewMax.setImageDrawable(null);
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// The title back button goes through handleBack, so it closes an open overlay before
			// it would finish the screen.
			case btnbackid:
				handleBack();
				break;
			case imageViewMaxid:
				
				this.hideMaxImageView();
				break;
			case imageViewid1:
			case imageViewid2:
			case imageViewid3:
				showImageMax(v.getId());
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
