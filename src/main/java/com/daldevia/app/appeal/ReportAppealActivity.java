/*
 * Builds and sends an appeal for one product of an order. The order number and product arrive in
 * the launching intent, and the product is shown as a single row with its button hidden. The user
 * attaches photos from the camera or gallery and types a reason. Each photo goes into imageMap
 * under the string form of a rising tag, which is also stored on its ImageView, so tapping the
 * thumbnail can remove the matching bitmap. Submitting encodes the bitmaps and posts everything to
 * ReportSOAppealService. isProcess blocks repeat submits until reportAppealCallback, named by
 * string, answers. On success the activity returns RESULT_OK and finishes.
 */
package com.daldevia.app.appeal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.basic.CameraManager;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.OrderAppealProductInfo;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.ResultInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.model.util.AppealType;
import com.daldevia.util.BitmapUtil;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReportAppealActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String LOG_TAG = ReportAppealActivity.class.getName();
	/**
	 * These ids are compile-time constants so that onClick can use them as switch cases.
	 */
	private static final int btnbackid = com.daldevia.R.id.reportappeal_title_back;

	private static final int btnaddid = com.daldevia.R.id.reportappeal_imagebutton;
	private static final int btnreportid = com.daldevia.R.id.reportappeal_reportbtn;

	private Gson gson;
	private Button btnback;
	private Button btnReport;
	private ImageButton btnAdd;
	private EditText txtReason;
	private ListView detialView;
	private OrderAppealProductAdapter orderAppealProductAdapter;

	private List<String> listImage;

	private CameraManager cameraManager;
	private String soSysNo;
	private OrderAppealProductInfo itemInfo;

	private String strReason;

	private ScrollView scrollView;
	private LinearLayout layoutImages;

	private int imagePadding;
	private int imageSize;
	/**
	 * Counts up once for each image added and is never reused, so removing an image cannot make
	 * two map keys collide.
	 */
	private int imageTag;
	/**
	 * True from the moment a request starts until the callback or a send failure resets it.
	 */
	private boolean isProcess;
	
	/**
	 * Keys are String.valueOf of each ImageView's tag, the same text that tag.toString() gives
	 * back on removal.
	 */
	private Map<String, Bitmap> imageMap;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.setContentView(R.layout.activity_reportappeal);

			final Intent intent = getIntent();

			soSysNo = intent.getStringExtra("SOSysNo");
			itemInfo = (OrderAppealProductInfo) intent
					.getSerializableExtra("ItemInfo");

			// initView must come before showProduct, which sets the adapter on the list view. The
			// image dimensions and imageMap are ready before any camera or gallery result can call
			// showImage.
			initView();
			initButton();
			showProduct();

			imagePadding = (int) getResources().getDimension(
					R.dimen.padding2);
			imageSize = (int) getResources().getDimension(
					R.dimen.appeal_image_size);

			cameraManager = new CameraManager(this);
			gson = new Gson();

			imageMap = new HashMap<String, Bitmap>();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initButton() {
		btnback = (Button) findViewById(btnbackid);
		btnback.setOnClickListener(this);

		btnAdd = (ImageButton) findViewById(btnaddid);
		btnAdd.setOnClickListener(this);

		btnReport = (Button) findViewById(btnreportid);
		btnReport.setOnClickListener(this);
	}

	private void initView() {
		detialView = (ListView) findViewById(R.id.reportappeal_listdetail);
		detialView.setOnItemClickListener(this);

		txtReason = (EditText) findViewById(R.id.reportappeal_reason);

		layoutImages = (LinearLayout) findViewById(R.id.reportappeal_layoutimage);
		
	}

	private void showProduct() {
		List<OrderAppealProductInfo> list = new ArrayList<OrderAppealProductInfo>();
		list.add(itemInfo);
		orderAppealProductAdapter = new OrderAppealProductAdapter(list, this,
				false);
		detialView.setAdapter(orderAppealProductAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	private void addImage() {
		cameraManager.showSelect();
	}

	private void removeImage(final ImageView imageView) {
		new AlertDialog.Builder(this).setTitle("删除")
				.setMessage("确定需要删除此图片吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The tag is the Integer set in showImage, so toString turns tag 2 into
						// key "2", matching the key used by put.
						if (imageView != null) {
							imageViewClear(imageView);						
							imageMap.remove(imageView.getTag().toString());
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	private void imageViewClear(final ImageView imageview) {
		imageview.setImageBitmap(null);
		imageview.destroyDrawingCache();
		layoutImages.removeView(imageview);
		// Freeing a slot below the limit brings back the add button that showImage hid.
		if (btnAdd.getVisibility() == View.GONE) {
			btnAdd.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Checks run in order: no request already running, at least one image, then a non-blank
	 * reason. The first check that fails shows a toast and returns false. As a side effect, the
	 * trimmed reason is stored in strReason for the request.
	 */
	private boolean checkReport() {
		if (isProcess) {
			Toast.makeText(this, "正在为您处理，请稍候", Toast.LENGTH_SHORT).show();
			return false;
		} else if (imageMap == null || imageMap.size() == 0) {
			Toast.makeText(this, "您尚未上传图片，请先上传图片", Toast.LENGTH_SHORT)
					.show();
			return false;
		} else {
			strReason = txtReason.getText().toString().trim();
			if (strReason == null || strReason.length() == 0) {
				Toast.makeText(this, "您尚未填写问题描述，请填写", Toast.LENGTH_SHORT)
						.show();
				txtReason.setFocusable(true);
				return false;
			}
		}
		return true;
	}

	private void getImages() {
		listImage = new ArrayList<String>();
		
		// The list follows HashMap iteration order, not the order the images were added, so the
		// ImageData numbers may not match the thumbnail order.
		for (Bitmap b : imageMap.values()) {
			listImage.add(BitmapUtil.bitmapToString(b));
		}
	}

	/**
	 * getImages must run after the checks and before reportAppeal, which reads listImage.
	 */
	private void report() {
		if (checkReport()) {
			getImages();
			reportAppeal();
		}
	}

	/**
	 * 上传客户申诉商品请求
	 */
	private void reportAppeal() {
		try {
			// Set before sending so that a second tap is refused by checkReport while the request
			// is pending.
			isProcess = true;
			showpBar(true);
			String url = AjaxUrl.getUrl("ReportSOAppealService");

			Ajax ajax = new Ajax(this);
			// Ajax invokes the callback by this method name, so it must stay equal to the public
			// reportAppealCallback signature.
			ajax.callback = "reportAppealCallback";
			List<AjaxModel> params = new ArrayList<AjaxModel>();
			params.add(new AjaxModel("CustomerSysNo", String.valueOf(MyApplication.LoginCustomer.getSysNo())));
			params.add(new AjaxModel("SOSysNo", soSysNo));
			params.add(new AjaxModel("ProductSysNo", String.valueOf(itemInfo
					.getProductSysNo())));
			params.add(new AjaxModel("AppealReason", strReason));
			params.add(new AjaxModel("AppealType", AppealType.Other));

			// Fields are numbered from 1, e.g. two images become ImageData1 and ImageData2.
			for (int i = 0; i < listImage.size(); i++) {
				params.add(new AjaxModel(String.format("ImageData%1$s", i + 1),
						listImage.get(i)));
			}

			ajax.ExecutPostJson(url, params);
		} catch (Exception e) {
			e.printStackTrace();
			isProcess = false;
			showpBar(false);
			Toast.makeText(this, "执行失败，请重试", Toast.LENGTH_SHORT).show();
		}
	}

	public void reportAppealCallback(String url, JSONObject json,
			AjaxStatus status) {
		// Only an HTTP 200 reply with a JSON body is parsed. Any other reply goes to ajaxError.
		if (status.getCode() == 200 && json != null) {

			try {
				ResponseInfo<ResultInfo> res = new ResponseInfo<ResultInfo>();

				res = gson
						.fromJson(
								json.toString(),
								new TypeToken<ResponseInfo<ResultInfo>>() {
								}.getType());

				ResponseStatusInfo responseStatus = res.getResponseStatus();
				ResultInfo resultInfo = res.getEntity();
				if (ResponseUtil.checkResponse(responseStatus)) {
					// Only a valid status with a true result counts as success. That path returns
					// early and skips hiding the progress bar, because the activity finishes. A
					// valid status with a false result falls through to the reset below without a
					// message.
					if (resultInfo.isResult()) {
						isProcess = false;
						successReport();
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

		// Every path that did not succeed ends here, so the user can submit again.
		showpBar(false);

		isProcess = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the encoded strings, the bitmaps and the camera manager. Each step runs inside the
	 * try, so an exception there is printed instead of thrown.
	 */
	private void clear() {
		try {
			listImage.clear();
			listImage = null;
			
			imageMap.clear();
			imageMap = null;

			cameraManager = null;
			
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void successReport() {
		clear();

		// The result intent only signals success, and carries no extras back to
		// OrderAppealActivity.
		Intent it = new Intent(this, OrderAppealActivity.class);
		setResult(Activity.RESULT_OK, it);
		this.finish();
	}

	@Override
	public boolean handleBack() {
		// Returns true at once to consume the back press. The screen closes only if the user
		// confirms in the dialog.
		new AlertDialog.Builder(this).setTitle("取消确认")
				.setMessage("确定需要取消申诉申请吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clear();
						ReportAppealActivity.this.finish();
					}
				}).setNegativeButton("取消", null).show();
		return true;
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			switch (id) {
			case btnbackid:
				handleBack();
				break;
			case btnaddid:
				addImage();
				break;
			case btnreportid:
				report();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Code 1 is the camera: its result image is read from cameraManager's Uri, so data may
			// be null. Code 2 is the gallery, which needs the Uri in data.
			if (requestCode == 1 // 拍照
					&& resultCode == RESULT_OK) {
				CameraResult(data);
			}
			if (requestCode == 2 // 从图库选择
					&& resultCode == RESULT_OK && data != null) {
				SelectPhotosResult(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showImage(final Bitmap bitmap) {
		// A bitmap that failed to decode is ignored, so nothing is added and the tag stays the
		// same.
		if (bitmap != null) {
			// Incremented before use, so the first image gets tag 1 and key "1".
			imageTag = imageTag + 1;
			ImageView imageView = new ImageView(this);
			imageView
					.setImageResource(com.daldevia.R.drawable.line_stroke_layout);
			imageView.setClickable(true);
			imageView.setPadding(imagePadding, imagePadding, imagePadding,
					imagePadding);

			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(imageSize,
					imageSize);

			mParams.setMargins(imagePadding, imagePadding, imagePadding,
					imagePadding);
			imageView.setLayoutParams(mParams);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			layoutImages.addView(imageView);

			imageView.setImageBitmap(bitmap);

			imageView.setTag(imageTag);
			
			imageMap.put(String.valueOf(imageTag), bitmap);

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeImage((ImageView) v);
				}
			});

			// 当数量达到3个时隐藏
			if (layoutImages.getChildCount() >= 3) {
				btnAdd.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 拍照:显示图片
	 * 
	 * @param data
	 */
	private void CameraResult(Intent data) {
		try {
			// The camera wrote its photo to the Uri kept by cameraManager. The photo is decoded to
			// a smaller bitmap and the file is then deleted, so only the in-memory copy remains.
			Uri uri = cameraManager.getImageUri();
			Bitmap bitmap = BitmapUtil.getSmallBitmap(uri.getPath());
			showImage(bitmap);
			File file = new File(uri.getPath());
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			Log.e("Camera", e.toString());
		}
	}

	/**
	 * 接着从图库选择图片并显示
	 * 
	 * @param data
	 */
	private void SelectPhotosResult(Intent data) {
		try {
			// 从图库选图
			Uri uri = data.getData();

			// The gallery returns a content Uri, which is turned into a file path because
			// getSmallBitmap decodes from a path.
			String filePath = cameraManager.getRealPathFromURI(uri);

			// 得到数据
			Bitmap bitmap = BitmapUtil.getSmallBitmap(filePath);

			showImage(bitmap);
		} catch (Exception e) {
			Log.e("Exception", e.getMessage(), e);
		}
	}

}
