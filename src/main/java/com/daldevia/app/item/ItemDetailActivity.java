/*
 * Shows one product's detail screen and handles its add-to-cart, favourite and WeChat share
 * actions. onCreate reads ProductSysNo from the intent, binds the views and requests the product
 * from the detail service. Its callback parses the JSON with Gson and fills prices, description,
 * the latest remark, the related-products list and the image area. Tapping a related product
 * reuses this activity: it swaps ProductSysNo, reloads, and resets the two tab WebViews. Those
 * WebViews sit in a lower area reached by dragging the ScrollViewContainer, and each loads its
 * page lazily, once per product. Favourite state lives in isCollect and is changed only through
 * the add and cancel service callbacks.
 */
package com.daldevia.app.item;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.app.base.WebViewActivity;
import com.daldevia.basic.CheckLogin;
import com.daldevia.basic.MyApplication;
import com.daldevia.basic.ShareLog;
import com.daldevia.basic.ShoppingCart;
import com.daldevia.model.ProductDetailPageInfo;
import com.daldevia.model.ProductInfo;
import com.daldevia.model.ProductRemarkInfo;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.ResultInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.model.util.ShareToType;
import com.daldevia.model.util.ShareType;
import com.daldevia.usercontrol.BadgeView;
import com.daldevia.usercontrol.ListViewForScrollView;
import com.daldevia.usercontrol.MyScrollView;
import com.daldevia.usercontrol.OnMoveListener;
import com.daldevia.usercontrol.ScrollViewContainer;
import com.daldevia.usercontrol.ShareDialog;
import com.daldevia.userinterface.IShareSelectListener;
import com.daldevia.util.ConvertUtil;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;
import com.daldevia.wxutil.WXHelper;
import com.daldevia.wxutil.WechatShare;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 商品详情页
 */
public class ItemDetailActivity extends BaseActivity implements
		View.OnClickListener, WechatShare.OnWXShareResponseListener {

	private final static String LOG_TAG = ItemDetailActivity.class.getName();

	/**
	 * These ids are final fields with constant initialisers, so they count as constant expressions
	 * and can serve as case labels in onClick.
	 */
	private final int btnbackId = R.id.itemdetail_back;
	private final int btnaddcartId = R.id.itemdetail_addtocart;
	private static final int btncardid = R.id.item_btncart;
	private static final int btnbottomaddcartId = R.id.itemdetail_buttom_addcart;
	private static final int btncollectid = R.id.itemdetail_bottom_collect;
	private static final int btnshareid = R.id.itemdetail_bottom_share;
	private final int layoutremarkId = R.id.itemdetail_layoutremark;
	private static final int btntoupid = R.id.itemdetail_btntoup;
	private static final int txtdownid = R.id.itemdetail_down;

	/**
	 * Filled by showGridItem with an adapter over seeProducts; ToItemDetail reads the same list by
	 * position.
	 */
	private ListViewForScrollView gridsee;// 看了又看
	private TextView txtDesc;
	private TextView txtOldPrice;
	private TextView txtPrice;
	private TextView txtUnit;
	private TextView txtRemarkCount, txtRemarkContent, txtRemarkUser,
			txtRemarkDate;
	private ImageView imageScore;

	private Button btnback;
	private ImageButton btncart;
	private ImageButton btnaddcart, btnbottomaddcart;
	private Button btncollect, btnshare;
	private RelativeLayout layoutremark;
	private ImageButton btntoup;
	private TextView txtdown;
	private BadgeView viewCartBadge;// 购物车数量

	private ProductRemarkInfo productRemark;
	private List<ProductInfo> seeProducts;// 看了又看商品列表
	private ProductInfo productInfo;// 当前商品
	/**
	 * Shown in txtDesc when not empty and preferred over the product name as the share
	 * description.
	 */
	private String productDesc;
	/**
	 * Set from the detail response and changed by the favourite callbacks; it decides whether the
	 * favourite button adds or cancels and which heart is drawn.
	 */
	private boolean isCollect;// 是否已经收藏

	private Gson gson;
	private MyScrollView scroll;

	private ScrollViewContainer container;

	private TabHost tabHost;
	private WebView tab1WebView, tab2WebView;
	/**
	 * Stays 0 until a tab is changed, so the first reveal of the lower area loads the first tab.
	 */
	private int selectTabIndex;// 当前选中tab
	/**
	 * Each flag records that its tab's page was already loaded for the current product, so
	 * revealing the area again does not reload it; clearWebView resets both.
	 */
	private boolean isShowWebView1, isShowWebView2;

	/**
	 * Picture URLs from the detail response; the first one is downloaded as the share thumbnail.
	 */
	private List<String> listUrl;// 商品图列表

	private ItemDetailListMoreAdapter moreAdapter;

	/**
	 * Starts as the intent extra (0 if absent) and is overwritten by ToItemDetail; the detail
	 * request and both tab URLs are built from it.
	 */
	private int ProductSysNo;

	private LayoutInflater dialogInflater;
	private View dialogLayout;
	private ShareDialog shareDialog;
	private Dialog dialog;
	private ItemDetailShow detailShow;
	/**
	 * The share target picked in the share dialog, read again in OnWXShareResponse to choose the
	 * log scene.
	 */
	private int sharetoType;
	/**
	 * The score image's full layout width, captured once so each remark can scale from it rather
	 * than from an already shrunk width.
	 */
	private int imageScoreWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The no-title feature has to be requested before setContentView, which is why it
			// comes first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_itemdetail);

			// The gson field and the views bound below are all needed by the detail callback, and
			// initButton creates the cart badge that showCartCount uses. Any exception here is
			// only printed, leaving the screen partly bound.
			ProductSysNo = getIntent().getIntExtra("ProductSysNo", 0);
			gson = new Gson();
			initButton();
			initProductfo();
			initRemark();
			initGridItem();
			showCartCount();
			getProductDetail();
			initContainer();
			initTabHost();
			// Registers this activity for share results; onDestroy unregisters it.
			WechatShare.setOnWXShareResponseListener(this, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// detailShow is null if details never loaded; the WeChat listener is unset either way.
			if (detailShow != null) {
				detailShow.close();
			}
			detailShow = null;
			// Pairs with the listener registration in onCreate.
			WechatShare.unset(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * init ScrollView
	 */
	private void initScrollView() {
		scroll = (MyScrollView) findViewById(R.id.itemdetail_scroll);
		// Called on each detail load, so a product opened from the related list also starts at the
		// top.
		scroll.smoothScrollTo(0, 0);
	}

	/**
	 * 初始化按钮
	 */
	private void initButton() {
		btnback = (Button) findViewById(btnbackId);
		btnback.bringToFront();
		btnback.setOnClickListener(this);

		btnaddcart = (ImageButton) findViewById(btnaddcartId);
		btnaddcart.setOnClickListener(this);

		btncart = (ImageButton) findViewById(btncardid);
		// The badge is attached to the cart button and shown or hidden by showCartCount.
		viewCartBadge = new BadgeView(this, btncart);
		btncart.setOnClickListener(this);

		btnbottomaddcart = (ImageButton) findViewById(btnbottomaddcartId);
		btnbottomaddcart.setOnClickListener(this);

		btncollect = (Button) findViewById(btncollectid);
		btncollect.setOnClickListener(this);

		btnshare = (Button) findViewById(btnshareid);
		btnshare.setOnClickListener(this);

		btntoup = (ImageButton) findViewById(btntoupid);
		btntoup.bringToFront();
		btntoup.setOnClickListener(this);

		txtdown = (TextView) findViewById(txtdownid);
		txtdown.setOnClickListener(this);

		layoutremark = (RelativeLayout) findViewById(layoutremarkId);
		layoutremark.setOnClickListener(this);
	}

	/**
	 * 显示系统变量购物车数量
	 */
	@Override
	public void showCartCount() {
		try {
			// The badge is shown only for a positive count, so zero or a negative value hides it.
			if (MyApplication.ShoppingCartCount > 0) {
				viewCartBadge.setText(String
						.valueOf(MyApplication.ShoppingCartCount));
				viewCartBadge.show();
			} else {
				viewCartBadge.hide();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置商品展示区
	 * 
	 * @param listurl
	 */
	private void setDetailShow(List<String> listurl, boolean isCollect,
			String productDesc) {

		// detailShow is assigned only here, after a successful load; CollectChange and onDestroy
		// depend on that.
		detailShow = ((ItemDetailShow) findViewById(R.id.itemdetail_show));
		detailShow.setShowView(productInfo, listurl, isCollect, productDesc);

	}

	/**
	 * init Productfo Lable
	 */
	private void initProductfo() {
		txtOldPrice = (TextView) findViewById(R.id.itemdetail_oldprice);
		// Setting the strike-through paint flag draws the old price as crossed out.
		txtOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		txtPrice = (TextView) findViewById(R.id.itemdetail_price);
		txtUnit = (TextView) findViewById(R.id.itemdetail_unit);
		txtDesc = (TextView) findViewById(R.id.itemdetail_desc);

	}

	/**
	 * init remark
	 */
	private void initRemark() {

		txtRemarkCount = (TextView) findViewById(R.id.itemdetail_remarkcount);
		txtRemarkContent = (TextView) findViewById(R.id.itemdetail_remarkcontent);
		txtRemarkUser = (TextView) findViewById(R.id.itemdetail_remarkuser);
		txtRemarkDate = (TextView) findViewById(R.id.itemdetail_remarkdate);
		imageScore = (ImageView) findViewById(R.id.itemdetail_remarkscore);
		// Taken from the layout params, so it is the width declared in the layout, not a measured
		// one.
		imageScoreWidth = imageScore.getLayoutParams().width;
	}

	/**
	 * 初始化显示看了又看gridview
	 */
	private void initGridItem() {
		gridsee = (ListViewForScrollView) findViewById(R.id.itemdetail_see_grid);
	}

	/**
	 * toItemDetail
	 */
	@Override
	public void ToItemDetail(int position) {
		// Only the product number changes here; the other fields are replaced when the new detail
		// response arrives.
		ProductSysNo = seeProducts.get(position).getSysNo();
		// Clears the container's canPullUp flag before the new product is requested.
		container.canPullUp = false;
		getProductDetail();
		// Resets the tab flags so the next reveal loads pages for the new ProductSysNo.
		clearWebView();
	}

	/**
	 * 调用service获取商品详细
	 */
	private void getProductDetail() {
		// The progress bar shown here is hidden by the callback on every path.
		showpBar(true);
		String url = AjaxUrl.getUrl("productdetailservice");
		Ajax ajax = new Ajax(this);
		// The callback is named by this string, so it must match the public
		// getProductDetailCallback method and its (String, JSONObject, AjaxStatus) parameters.
		ajax.callback = "getProductDetailCallback";
		List<AjaxModel> params = new ArrayList<AjaxModel>();
		// Needs MyApplication.LoginCustomer and CustomerStore to be set; a null one throws here,
		// and onCreate or the caller only prints it.
		params.add(new AjaxModel("CustomerSysNo", String
				.valueOf(MyApplication.LoginCustomer.getSysNo())));
		params.add(new AjaxModel("ProductSysNo", String
				.valueOf(ProductSysNo)));
		params.add(new AjaxModel("StoreSysNo", String
				.valueOf(MyApplication.CustomerStore.getSysNo())));
		ajax.ExecutJson(url, params);

	}

	public void getProductDetailCallback(String url, JSONObject json,
			AjaxStatus status) {
		// The body is parsed only for HTTP 200 with a JSON body; anything else goes to ajaxError.
		if (status.getCode() == 200 && json != null) {
			try {
				ResponseInfo<ProductDetailPageInfo> response = new ResponseInfo<ProductDetailPageInfo>();
				response = gson.fromJson(json.toString(),
						new TypeToken<ResponseInfo<ProductDetailPageInfo>>() {
						}.getType());
				ResponseStatusInfo responseStatus = response
						.getResponseStatus();
				ProductDetailPageInfo detailInfo = response.getEntity();
				// A good status with a null entity shows nothing and falls through to hide the
				// progress bar.
				if (ResponseUtil.checkResponse(responseStatus)) {
					if (detailInfo != null) {
						ShowProductDetail(detailInfo);
						// This return skips the final showpBar(false), since ShowProductDetail
						// hides the bar itself.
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

		showpBar(false);
	}

	/**
	 * 显示商品信息
	 * 
	 * @param detailInfo
	 */
	private void ShowProductDetail(ProductDetailPageInfo detailInfo) {
		try {
			// The fields are assigned before the display calls, which read them rather than
			// detailInfo.
			productInfo = detailInfo.getProduct();
			seeProducts = detailInfo.getSeeProducts();// 看了又看商品列表
			productDesc = detailInfo.getProductDesc();
			listUrl = detailInfo.getPictureUrls();
			isCollect = detailInfo.isIsCollectItem();
			showGridItem();
			showProductInfo();
			// setDetailShow must run before CollectChange, because CollectChange draws the heart
			// on detailShow.btnCollect.
			setDetailShow(listUrl, isCollect, productDesc);

			// An empty or null description leaves txtDesc with whatever text it already had.
			if (productDesc != null && !productDesc.equals("")) {
				txtDesc.setText(productDesc);
			}

			CollectChange(isCollect);
			productRemark = detailInfo.getProductRemark();
			showProductRemark();
			initScrollView();
			showpBar(false);

		}

		catch (Exception e) {
			e.printStackTrace();
			// The bar is hidden here too, so a display failure does not leave the spinner running.
			showpBar(false);
		}
	}

	/**
	 * showProductInfo
	 */
	private void showProductInfo() {
		if (productInfo != null) {
			// The old and new price labels get the same value, formatted to two decimals; for
			// example, 12.5 shows as "￥12.50".
			double price = ConvertUtil.getPrice(productInfo.getPrice());
			txtOldPrice.setText(String.format("￥%.2f", price));
			txtPrice.setText(String.format("￥%.2f", price));
			// The unit follows a slash, so a unit of "box" shows as "/box".
			txtUnit.setText(String.format("/%1$s",
					productInfo.getDenominatedUnit()));

		}
	}

	/**
	 * 显示商品评论
	 */
	private void showProductRemark() {

		if (productRemark != null) {
			// The total count is wrapped in parentheses, for example "(5)".
			txtRemarkCount.setText(String.format("(%1$s)",
					productRemark.getTotalRemarkCount()));

			txtRemarkContent.setText(productRemark.getContent1());
			txtRemarkUser.setText(productRemark.getNickName());
			txtRemarkDate.setText(productRemark.getCreateTime());

			int score = productRemark.getScore();
			android.view.ViewGroup.LayoutParams imageScoreParams = imageScore
					.getLayoutParams();
			// Scales the score image to score tenths of its full width, multiplying before
			// dividing so integer division does not round to zero early. With width 100 and score
			// 8 this gives 100*8/10 = 80, while 8/10 first would give 0.
			imageScoreParams.width = imageScoreWidth * score / 10;
			imageScore.setLayoutParams(imageScoreParams);
		}

	}

	/**
	 * 显示看了又看商品
	 */
	private void showGridItem() {
		// A null list becomes empty, so the adapter and ToItemDetail never get null.
		if (seeProducts == null) {
			seeProducts = new ArrayList<ProductInfo>();
		}

		moreAdapter = new ItemDetailListMoreAdapter(seeProducts, this);
		gridsee.setAdapter(moreAdapter);
	}

	/**
	 * set看了又看高度
	 */
	private void setgridSeeHight() {

		int size = seeProducts.size();
		View item = moreAdapter.getView(0, null, gridsee);
		item.measure(0, 0);
		int Height = item.getMeasuredHeight();

		// 每行3个
		int i = size / 3;
		if ((size % 3) > 0)
			i = i + 1;

		Height = Height * i;

		android.view.ViewGroup.LayoutParams params = gridsee.getLayoutParams();
		params.height = Height;
		gridsee.setLayoutParams(params);

	}

	/**
	 * 按钮触发事件
	 */
	@Override
	public void onClick(View v) {
		try {
			// Each case maps a clicked view's id to its action. Exceptions, such as a
			// NullPointerException from acting before productInfo is loaded, are printed here and
			// nothing else happens.
			int id = v.getId();
			switch (id) {
			case btnbackId:
				finish();
				break;
			case btnaddcartId:
				addToCart();
				break;
			case layoutremarkId:
				toRemark();
				break;
			case txtdownid:
				toUpOrDown(false);
				break;
			case btntoupid:
				toUpOrDown(true);
				break;
			case btncardid:
				ToCartActivity();
				break;
			case btncollectid:
				collectclick();
				break;
			case btnshareid:
				shareClick();
				break;
			case btnbottomaddcartId:
				addToCart();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// toParameter
	private void toParameter() {
		Intent it = new Intent(this, WebViewActivity.class);
		String url = AjaxUrl.getWebUrl("productattributeservice",
				"?sysNo=" + String.valueOf(productInfo.getSysNo())
						+ "&fromapp=1");

		it.putExtra("Url", url);
		it.putExtra("Title", "商品参数");
		startActivity(it);
	}

	/**
	 * 打开图文详情页
	 */
	private void toDetail() {
		Intent it = new Intent(this, WebViewActivity.class);
		String url = AjaxUrl.getWebUrl("graphicdetailsservice",
				"?sysNo=" + String.valueOf(productInfo.getSysNo())
						+ "&fromapp=1");
		it.putExtra("Url", url);
		it.putExtra("Title", "图文详情");
		it.putExtra("Type", "ProductDetail");
		startActivity(it);
	}

	/**
	 * 打开评价页面
	 */
	private void toRemark() {
		// Uses productInfo, so the product must be loaded; otherwise the exception is caught in
		// onClick.
		Intent it = new Intent(this, WebViewActivity.class);
		String url = AjaxUrl.getWebUrl("addreviewservice",
				"?sysNo=" + String.valueOf(productInfo.getSysNo())
						+ "&fromapp=1");
		it.putExtra("Url", url);
		it.putExtra("Title", "商品评价");
		startActivity(it);
	}

	/**
	 * 添加到购物车
	 */
	private void addToCart() {
		// Does nothing until the product is loaded; each click adds a quantity of 1.
		if (productInfo != null) {
			ShoppingCart shoppingCart = new ShoppingCart();
			shoppingCart.AddToCart(this, productInfo.getSysNo(), 1);

		}

	}

	// 初始化Dialog样式
	private void initDialogView() {
		// A fresh layout is inflated on every share click, so each dialog gets its own ShareDialog
		// and listener.
		dialogInflater = LayoutInflater.from(this);
		dialogLayout = dialogInflater.inflate(R.layout.sharedialog,
				(ViewGroup) findViewById(R.id.sharedialog_layout));

		shareDialog = (ShareDialog) dialogLayout
				.findViewById(R.id.sharedialog_items);
		shareDialog.setOnShareSelect(new IShareSelectListener() {

			@Override
			public void onShareSelect(int type) {
				// The chosen type is stored before wxShare, which passes it to WXHelper;
				// OnWXShareResponse later reads it to label the log.
				sharetoType = type;

				wxShare();
			}
		});

	}

	/**
	 * 点击分享
	 */
	public void shareClick() {
		try {
			initDialogView();
			// The dialog is kept in a field so wxShare can dismiss it; its single button only
			// closes it.
			dialog = new AlertDialog.Builder(this).setTitle("分享")
					.setView(dialogLayout).setPositiveButton("取消", null)
					.create();

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 微信分享
	 */
	private void wxShare() {
		try {

			dialog.dismiss();

			String title = "";
			// The title is the product name, a hyphen and a fixed suffix.
			title = String.format("%1$s-%2$s", productInfo.getProductName(),"妙生活");
			String desc = productInfo.getProductName();
			if (productDesc != null && !productDesc.equals("")) {
				desc = productDesc;
			}
			// The shared link carries the product, store and customer numbers; the last two come
			// from MyApplication and must be set.
			String url = String
					.format("http://m.shop.example/Product?sysNo=%1$s" + "&StoreSysNo=%2$s" + "&UserSysNo=%3$s",
							String.valueOf(productInfo.getSysNo()), String.valueOf(MyApplication.CustomerStore.getSysNo()),
							String.valueOf(MyApplication.LoginCustomer.getSysNo()));

			Ajax ajax = new Ajax(this);
			// Takes the first picture as the thumbnail, so listUrl must be non-empty; otherwise
			// the exception is printed and nothing is shared.
			Bitmap bm = ajax.getImage(this.listUrl.get(0),false,true);
			WXHelper wxHelper = new WXHelper(this);
			wxHelper.WXShare(url, title, desc, bm, sharetoType);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 点击收藏按钮
	 */
	public void collectclick() {
		// Chooses add or cancel from the current isCollect; the state itself changes only when the
		// service confirms.
		if (!isCollect) {
			addCollect();
		} else {
			cancelCollect();
		}

	}

	/**
	 * 添加收藏
	 */
	private void addCollect() {
		try {
			// Sends the request only when CheckLogin.checkLogin returns true.
			if (CheckLogin.checkLogin(this)) {
				String url = AjaxUrl.getUrl("addcollectservice");
				Ajax ajax = new Ajax(this);
				ajax.callback = "addCollectCallback";
				List<AjaxModel> params = new ArrayList<AjaxModel>();
				params.add(new AjaxModel("CustomerSysno", String
						.valueOf(MyApplication.LoginCustomer.getSysNo())));
				params.add(new AjaxModel("ProductSysNo", String
						.valueOf(productInfo.getSysNo())));
				ajax.ExecutPostJson(url, params, this);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void addCollectCallback(String url, JSONObject json, AjaxStatus status) {

		if (status.getCode() == 200 && json != null) {
			try {
				ResponseInfo<ResultInfo> response = new ResponseInfo<ResultInfo>();
				response = gson.fromJson(json.toString(),
						new TypeToken<ResponseInfo<ResultInfo>>() {
						}.getType());
				ResponseStatusInfo responseStatus = response
						.getResponseStatus();

				if (ResponseUtil.checkResponse(responseStatus)) {
					Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
					// Raises the application-wide CollectChange flag, then redraws both hearts as
					// collected.
					MyApplication.CollectChange = true;
					CollectChange(true);

				} else {
					showResponseError(LOG_TAG, responseStatus);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ajaxError(LOG_TAG, status);
		}

	}

	private void cancelCollect() {

		try {
			String url = AjaxUrl.getUrl("canceledcollectservice");
			Ajax ajax = new Ajax(this);
			ajax.callback = "cancelCollectCallback";
			List<AjaxModel> params = new ArrayList<AjaxModel>();
			params.add(new AjaxModel("ProductSysNo", String
					.valueOf(productInfo.getSysNo())));
			params.add(new AjaxModel("CustomerSysno", String
					.valueOf(MyApplication.LoginCustomer.getSysNo())));
			ajax.ExecutPostJson(url, params, this);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void cancelCollectCallback(String url, JSONObject json,
			AjaxStatus status) {

		if (status.getCode() == 200 && json != null) {
			try {

				try {
					ResponseInfo<ResultInfo> response = new ResponseInfo<ResultInfo>();
					response = gson.fromJson(json.toString(),
							new TypeToken<ResponseInfo<ResultInfo>>() {
							}.getType());
					ResponseStatusInfo responseStatus = response
							.getResponseStatus();

					if (ResponseUtil.checkResponse(responseStatus)) {
						Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
						// Same handling as addCollectCallback, but it redraws both hearts as not
						// collected.
						MyApplication.CollectChange = true;
						CollectChange(false);

					} else {
						showResponseError(LOG_TAG, responseStatus);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ajaxError(LOG_TAG, status);
		}

	}

	/**
	 * Updates both the bottom-bar button and the image-area button. detailShow must already be set
	 * by setDetailShow, otherwise this throws.
	 */
	private void CollectChange(boolean bCollect) {

		isCollect = bCollect;
		showHeart(btncollect);
		showHeart(detailShow.btnCollect);

	}

	private void showHeart(Button btnCollect) {
		int id = R.drawable.heartbutton1;
		if (isCollect)
			id = R.drawable.heartbutton1;
		else
			id = R.drawable.heartbutton;

		// setCompoundDrawables needs bounds already set on the drawable, so they are set from its
		// minimum size. The icon is placed above the button text.
		Drawable img = getResources().getDrawable(id);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		btnCollect.setCompoundDrawables(null, img, null, null);

	}

	/**
	 * 初始化滑动事件
	 */
	private void initContainer() {
		container = (ScrollViewContainer) findViewById(R.id.container);
		container.setOnMoveListener(new OnMoveListener() {

			@Override
			public void OnMove() {
				// Reaching AUTO_UP shows the back-to-top button and loads the selected tab's page
				// if it is not loaded yet; AUTO_DOWN only hides the button.
				if (container.state == ScrollViewContainer.AUTO_UP) {
					btntoup.setVisibility(View.VISIBLE);

					showWebView();
				} else if (container.state == ScrollViewContainer.AUTO_DOWN) {
					btntoup.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private void toUpOrDown(boolean istoup) {
		// The to-top button sets a move length of -100 with AUTO_DOWN, and the down text sets +100
		// with AUTO_UP. Both then schedule the container's timer with 2.
		if (istoup) {
			container.mMoveLen = -100;
			container.state = ScrollViewContainer.AUTO_DOWN;
			container.mTimer.schedule(2);
		} else {
			container.mMoveLen = 100;
			container.state = ScrollViewContainer.AUTO_UP;
			container.mTimer.schedule(2);
		}
	}

	/**
	 * 初始化TabHost
	 */
	@SuppressWarnings("deprecation")
	private void initTabHost() {

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() is required before addTab when the TabHost is found by id rather than hosted by
		// a TabActivity.
		tabHost.setup();

		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("图文详情")
				.setContent(R.id.tab1));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("商品参数")
				.setContent(R.id.tab2));
		// Styles the tabs before the change listener is attached, so the first tab starts with the
		// selected colour.
		updateTab();
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				// Recolours every tab title and records the new index, then loads that tab's page
				// if it has not been loaded for this product.
				for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
					TextView tv = (TextView) tabHost.getTabWidget()
							.getChildAt(i)
							.findViewById(android.R.id.title);
					setTabColor(tv, i);
				}
				selectTabIndex = tabHost.getCurrentTab();
				showWebView();
			}
		});

		initWebView();
	}

	/**
	 * 初始化TabWebView滑动事件
	 */
	private void initWebView() {
		tab1WebView = (WebView) findViewById(R.id.tab1);
		tab2WebView = (WebView) findViewById(R.id.tab2);
		setWebView(tab1WebView);
		setWebView(tab2WebView);
		// Both WebViews share one touch listener that reports their scroll position to the
		// container.
		tab1WebView.setOnTouchListener(TabTouchListener);
		tab2WebView.setOnTouchListener(TabTouchListener);
	}

	/**
	 * 设置WebView显示
	 */
	private void setWebView(WebView webView) {

		WebSettings wSet = webView.getSettings();
		// These settings are applied to both tab WebViews before any page is loaded.
		wSet.setJavaScriptEnabled(true);// 可用JS

		wSet.setSupportZoom(true); // 支持缩放

		wSet.setBuiltInZoomControls(true); // 设置出现缩放工具

		wSet.setUseWideViewPort(true);// 扩大比例的缩放
	}

	// 设置tab
	private void updateTab() {
		// Gives each tab indicator the nonecolor background and 16sp serif italic text, then sets
		// its colour for the selected state.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {

			View view = tabHost.getTabWidget().getChildAt(i);
			view.setBackgroundColor(getResources().getColor(
					R.color.nonecolor));
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			tv.setTextSize(16f);
			tv.setTypeface(Typeface.SERIF, Typeface.ITALIC);
			setTabColor(tv, i);
		}
	}

	private void setTabColor(TextView tv, int i) {
		// The selected tab uses the itemdetailprice colour, and the others use defualtxtcolor.
		if (tabHost.getCurrentTab() == i)// 选中
		{
			tv.setTextColor(this.getResources().getColor(
					R.color.itemdetailprice));
		} else// 不选中
		{
			tv.setTextColor(this.getResources().getColor(
					R.color.defualtxtcolor));
		}
	}

	/**
	 * 滑动监听事件
	 */
	private View.OnTouchListener TabTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {

			WebView sv = (WebView) v;
			// Passes the WebView's vertical scroll offset to the container on every touch event.
			container.TabTouch(sv.getScrollY());

			// 返回false，事件不在此消费
			return false;
		}
	};

	/**
	 * 清空WebView
	 */
	private void clearWebView() {

		// Clearing the flags lets showWebView load each tab again; clearView blanks the old
		// product's pages until then.
		isShowWebView1 = false;
		isShowWebView2 = false;
		tab1WebView.clearView();
		tab2WebView.clearView();
	}

	/**
	 * 显示WebView
	 */
	private void showWebView() {
		// At most the selected tab loads, and only once per product, because each flag is set
		// right after its page is requested.
		if (selectTabIndex == 0 && !isShowWebView1) {
			showWebView1();
			isShowWebView1 = true;
		}
		if (selectTabIndex == 1 && !isShowWebView2) {
			showWebView2();
			isShowWebView2 = true;

		}
	}

	/**
	 * 显示图文信息WebView
	 */
	private void showWebView1() {
		// Built from ProductSysNo rather than productInfo, so after ToItemDetail it already points
		// at the new product before the detail response arrives.
		String tab1url = AjaxUrl.getWebUrl("graphicdetailsservice",
				"?sysNo=" + String.valueOf(ProductSysNo) + "&fromapp=1");
		setWebView(tab1WebView, tab1url);
		tab1WebView.scrollTo(0, 0);

	}

	/**
	 * 显示商品信息WebView
	 */
	private void showWebView2() {
		String tab2url = AjaxUrl.getWebUrl("productattributeservice",
				"?sysNo=" + String.valueOf(ProductSysNo) + "&fromapp=1");
		setWebView(tab2WebView, tab2url);
		tab2WebView.scrollTo(0, 0);

	}

	/**
	 * 显示WebView
	 * 
	 * @param mWebView
	 * @param url
	 */
	private void setWebView(WebView mWebView, String url) {

		mWebView.loadUrl(url);
	}

	@Override
	public void OnWXShareResponse() {
		try {
			ShareLog sharelog = new ShareLog();
			// Any target other than WXHelper.SHARE_TO_SESSION is logged as the timeline scene.
			String targetType = ShareToType.WXSceneTimeline;
			if(sharetoType==WXHelper.SHARE_TO_SESSION){
				targetType = ShareToType.WXSceneSession;
			}
			// Logs the share with the current productInfo's number; if productInfo is null, the
			// exception is printed and nothing is logged.
			sharelog.saveShareLog(this, ShareType.Product,
					String.valueOf(productInfo.getSysNo()), targetType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
