/*
 * Shows one product's detail page inside an inflated LinearLayout: prices, description, a picture
 * pane, the top remark and a three-column list of related products. A caller passes a product
 * number to getProductDetail, which posts customer, product and store numbers to the detail
 * service. getProductDetailCallback parses the reply with Gson and hands the page object to
 * ShowProductDetail, which fills each section in turn. The progress bar shown for the request is
 * hidden again whether the page is shown or the reply fails. The add-to-cart button and the remark
 * area act on the loaded productInfo, and picking a related product reloads the page through
 * ToItemDetail.
 */
package com.daldevia.app.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.app.base.WebViewActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.basic.ShoppingCart;
import com.daldevia.model.ProductDetailPageInfo;
import com.daldevia.model.ProductInfo;
import com.daldevia.model.ProductRemarkInfo;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.usercontrol.BadgeView;
import com.daldevia.util.ConvertUtil;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class ItemDetailFragment extends LinearLayout implements OnClickListener {

	/**
	 * This constructor does not call initView, so no child views are inflated or looked up and the
	 * view fields stay null.
	 */
	public ItemDetailFragment(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Inflation from a layout uses this constructor, which builds the child views; any failure
	 * while doing so is printed and leaves the view partly set up.
	 */
	public ItemDetailFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			mContext = context;
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static final String LOG_TAG = ItemDetailFragment.class.getName();
	private Gson gson;
	private LayoutInflater inflater;
	private Context mContext;
	private ItemDetailShow detailShow;
	private TextView txtDesc;
	private TextView txtOldPrice;
	private TextView txtPrice;
	private TextView txtUnit;
	private TextView txtRemarkCount;
	private TextView txtRemarkContent;
	private TextView txtRemarkUser;
	private TextView txtRemarkDate;
	private ImageView imageScore;
	private ListView gridsee;
	private RelativeLayout layoutremark;
	private ProductInfo productInfo;
	private ProductRemarkInfo productRemark;
	private List<ProductInfo> seeProducts;
	private ItemDetailListMoreAdapter moreAdapter;
	private ScrollView scroll;
	private ImageButton btnaddcart;
	private BadgeView viewCartBadge;
	/**
	 * Product whose page was last requested; getProductDetail sends it, and ToItemDetail replaces
	 * it.
	 */
	private int productSysNo;
	private int imageScoreWidth;

	private final int btnaddcartId = R.id.itemdetail_addtocart;
	private final int layoutremarkId = R.id.itemdetail_layoutremark;

	/**
	 * The layout is inflated with this view as its root, so its children are attached here before
	 * the init methods look them up by id.
	 */
	private void initView() {
		gson = new Gson();
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_itemdetail, this);

		initButton();
		initProductfo();
		initRemark();
		initGridItem();
	}

	/**
	 * Entry point for callers: stores the number, then requests the page for it.
	 */
	public void getProductDetail(int productsysno) {
		productSysNo = productsysno;
		getProductDetail();
	}
	
	/**
	 * The picture pane is closed and dropped; if no page was ever shown, detailShow is null and
	 * the exception is printed.
	 */
	public void onDestroy(){
		try{
			detailShow.close();
			detailShow = null;
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initButton() {
		btnaddcart = (ImageButton) findViewById(btnaddcartId);
		btnaddcart.setOnClickListener(this);
		
		layoutremark = (RelativeLayout) findViewById(layoutremarkId);
		layoutremark.setOnClickListener(this);
	}

	/**
	 * The picture pane is looked up on each page load and given the current productInfo, so
	 * productInfo must already be set.
	 */
	private void setDetailShow(List<String> listurl,boolean isIsCollectItem,String productDesc) {
		detailShow = (ItemDetailShow) findViewById(R.id.itemdetail_show);
		detailShow.setShowView(productInfo,listurl,isIsCollectItem,productDesc);
	}

	private void initProductfo() {
		txtOldPrice = (TextView) findViewById(R.id.itemdetail_oldprice);
		// Strikes through the old price text.
		txtOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		txtPrice = (TextView) findViewById(R.id.itemdetail_price);
		txtUnit = (TextView) findViewById(R.id.itemdetail_unit);
		txtDesc=(TextView)findViewById(R.id.itemdetail_desc);
	}

	private void initRemark() {
		txtRemarkCount = (TextView) findViewById(R.id.itemdetail_remarkcount);
		txtRemarkContent = (TextView) findViewById(R.id.itemdetail_remarkcontent);
		txtRemarkUser = (TextView) findViewById(R.id.itemdetail_remarkuser);
		txtRemarkDate = (TextView) findViewById(R.id.itemdetail_remarkdate);
		imageScore = (ImageView) findViewById(R.id.itemdetail_remarkscore);
		// The width from the layout is kept once, so each remark is scaled from the full width.
		imageScoreWidth = imageScore.getLayoutParams().width;
	}

	private void initGridItem() {
		gridsee=(ListView)findViewById(R.id.itemdetail_see_grid);
	}

	/**
	 * The position is a flat index into seeProducts, as tagged on each related-product cell, not a
	 * list row; e.g. the first cell of the second row gives 3.
	 */
	public void ToItemDetail(int position) {
		productSysNo = seeProducts.get(position).getSysNo();
		getProductDetail();
	}

	/**
	 * The callback is named by string and this object is passed as its target, so it must match
	 * getProductDetailCallback's name and (url, json, status) signature. LoginCustomer and
	 * CustomerStore are dereferenced, so both must be set before a request.
	 */
	private void getProductDetail() {
		((BaseActivity) mContext).showpBar(true);
		String url = AjaxUrl.getUrl("productdetailservice");
		Ajax ajax = new Ajax(mContext);
		ajax.callback = "getProductDetailCallback";
		List<AjaxModel> params = new ArrayList<AjaxModel>();
		params.add(new AjaxModel("CustomerSysNo", String
				.valueOf(MyApplication.LoginCustomer.getSysNo())));
		params.add(new AjaxModel("ProductSysNo", String.valueOf(productSysNo)));
		params.add(new AjaxModel("StoreSysNo", String
				.valueOf(MyApplication.CustomerStore.getSysNo())));
		ajax.ExecutJson(url, params, this);
	}

	public void getProductDetailCallback(String url, JSONObject json,
			AjaxStatus status) {

		// A non-OK status or a null body goes to ajaxError; only an OK reply with a body is
		// parsed.
		if (status.getCode() == HttpStatus.SC_OK && json != null) {
			try {
				ResponseInfo<ProductDetailPageInfo> response = new ResponseInfo<ProductDetailPageInfo>();
				response = gson
						.fromJson(
								json.toString(),
								new TypeToken<ResponseInfo<ProductDetailPageInfo>>() {
								}.getType());
				ResponseStatusInfo responseStatus = response.getResponseStatus();
				ProductDetailPageInfo detailInfo = response.getEntity();

				// When the status check passes but the entity is null, nothing is shown and the
				// flow falls through to hide the progress bar.
				if (ResponseUtil.checkResponse(responseStatus)) {
					if (detailInfo != null) {

						ShowProductDetail(detailInfo);
						// ShowProductDetail hides the progress bar itself, so this return skips
						// the shared hide below.
						return;

					}
				} else {
					((BaseActivity) mContext).showResponseError(LOG_TAG,
							responseStatus);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			((BaseActivity) mContext).ajaxError(LOG_TAG, status);
		}
		((BaseActivity) mContext).showpBar(false);
	}

	/**
	 * Order matters: productInfo must be set before setDetailShow, which passes it on. Any
	 * exception is printed, and the progress bar is hidden.
	 */
	private void ShowProductDetail(ProductDetailPageInfo detailInfo) {
		try {
			productInfo = detailInfo.getProduct();
			showProductInfo();
			setDetailShow(detailInfo.getPictureUrls(),detailInfo.isIsCollectItem(),detailInfo.getProductDesc());
			// An empty or null description leaves the text from an earlier product in place when
			// the page is reloaded.
			if(detailInfo.getProductDesc()!=null&&!detailInfo.getProductDesc().equals(""))
				txtDesc.setText(detailInfo.getProductDesc());
			productRemark = detailInfo.getProductRemark();
			showProductRemark();
			seeProducts = detailInfo.getSeeProducts();
			// A new adapter is built for each load, replacing the one for the previous product.
			showGridItem();
			((BaseActivity) mContext).showpBar(false);

		} catch (Exception e) {
			e.printStackTrace();
			((BaseActivity) mContext).showpBar(false);
		}

	}

	private void showProductInfo() {
		if (productInfo != null) {
			// Both price fields get the same value, formatted to two decimals, e.g. 12.5 gives
			// "￥12.50"; the unit is prefixed with a slash, e.g. "kg" gives "/kg".
			double price = ConvertUtil.getPrice(productInfo.getPrice());
			txtOldPrice.setText(String.format("￥%.2f", price));
			txtPrice.setText(String.format("￥%.2f", price));
			txtUnit.setText(String.format("/%1$s",
					productInfo.getDenominatedUnit()));
		}
	}

	/**
	 * With no remark the previous remark's texts and score width stay as they were.
	 */
	private void showProductRemark() {
		if (productRemark != null) {
			// The total count is shown in parentheses, e.g. 15 gives "(15)".
			txtRemarkCount.setText(String.format("(%1$s)",
					productRemark.getTotalRemarkCount()));
			txtRemarkContent.setText(productRemark.getContent1());
			txtRemarkUser.setText(productRemark.getNickName());
			txtRemarkDate.setText(productRemark.getCreateTime());
			// 设置评论满意度
			int score = productRemark.getScore();
			ViewGroup.LayoutParams params = imageScore.getLayoutParams();
			// Shrinks the score image to score tenths of the layout's width, e.g. 200 px at score 8
			// gives 160, however many remarks were shown before.
			params.width = imageScoreWidth * score / 10;
			imageScore.setLayoutParams(params);
		}

	}

	private void showGridItem() {
		if (seeProducts == null)
			seeProducts = new ArrayList<ProductInfo>();
		moreAdapter = new ItemDetailListMoreAdapter(seeProducts, mContext);
		gridsee.setAdapter(moreAdapter);
		setgridSeeHight();
	}

	/**
	 * Gives the list a fixed height of one measured row times the number of rows. With 7 products,
	 * 7 / 3 = 2 with remainder 1, so 3 rows; with none the height is 0.
	 */
	private void setgridSeeHight() {
		int size = seeProducts.size();
		// Row 0 is measured even when the list is empty, since the list adapter then returns the
		// row without filling it.
		View item = moreAdapter.getView(0, null, gridsee);
		// A spec of 0 is UNSPECIFIED with size 0, so the row is measured at its natural height.
		item.measure(0, 0);
		int Height = item.getMeasuredHeight();
		int i = size / 3;
		if (size %3 > 0) {
			i++;
		}
		Height = Height * i;
		ViewGroup.LayoutParams params = gridsee.getLayoutParams();
		params.height = Height;
		gridsee.setLayoutParams(params);

	}

	@Override
	public void onClick(View v) {
		try {

			int id = v.getId();
			// Exceptions from either action are printed and the click is dropped.
			switch (id) {
			case R.id.itemdetail_addtocart:
				addToCart();				
				break;
			case R.id.itemdetail_layoutremark:
				toRemark();
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void toRemark() {
		Intent it=new Intent(mContext,WebViewActivity.class);
		// Before any product has loaded productInfo is null, and the exception is printed by
		// onClick.
		String url=AjaxUrl.getWebUrl("addreviewservice","?sysNo="+String.valueOf(productInfo.getSysNo())+"&fromapp=1");
		it.putExtra("Url", url);
		it.putExtra("Title", "商品评价");
		mContext.startActivity(it);
	}

	private void addToCart() {
		if(productInfo!=null)
		{			
			ShoppingCart shoppingCart = new ShoppingCart();
			// Adds one unit; the click does nothing until a product has loaded.
			shoppingCart.AddToCart(mContext, productInfo.getSysNo(),1);
		}
	}
		
}
