/*
 * Shows a paged list of recommended products for the customer's store. Pages of ten are fetched
 * from the recommend service, and a new page is appended when the user stops scrolling at the
 * bottom of the list. onCreate sets up the paging state and views and sends the first request.
 * getProductData moves the page counter through setCurrentPage before sending, and
 * getProductDataCallback either passes the products to showList or takes the page back. The scroll
 * callbacks share lastVisibleIndex, bLoading and bmore to decide when another page is requested.
 */
package com.daldevia.app.list;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.ListOrderType;
import com.daldevia.model.ProductInfo;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.usercontrol.BadgeView;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecommendActivity extends BaseActivity
		implements	View.OnClickListener, AdapterView.OnItemClickListener,AbsListView.OnScrollListener {

	private static final int btnbackid = R.id.btn_recommend_back;
	private static final int btncardid = R.id.recommend_btncart;
	private static final String LOG_TAG = RecommendActivity.class.getName();

	private ImageButton btnback, btncart;
	private ProgressBar pBar;
	private ListView gridView;
	private BadgeView viewCartBadge;
	private Gson gson = new Gson();

	private List<ProductInfo> products;
	private ListPicAdapter picAdapter;
	/**
	 * Sent as the OrderBy parameter; it is set to the default order and not changed anywhere here.
	 */
	private int orderbyType;

	private int currentPage;
	private int pageSize;
	/**
	 * While true, the next request restarts at page 1 and replaces the list; the first load
	 * triggered by scrolling sets it false, and every later request then appends.
	 */
	private boolean bRefreshList;
	/**
	 * Becomes false after a short or empty page or error 300602; while false, an idle scroll at
	 * the bottom only hides the footer.
	 */
	private boolean bmore;
	private int lastVisibleIndex;
	/**
	 * Only reset here, alongside the page counter.
	 */
	private int listCount;
	// A page request is on its way; no other is sent until its reply.
	private boolean bLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_recommend);

			products = new ArrayList<ProductInfo>();
			orderbyType = ListOrderType.DefaultId;
			currentPage = 1;
			pageSize = 10;
			bRefreshList = true;
			bmore = true;

			initView();
			showCartCount();
			// The first request runs with bRefreshList true, so setCurrentPage keeps page 1 and
			// installs an empty adapter before any reply arrives.
			getProductData();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {

		pBar = (ProgressBar) this.findViewById(R.id.recommend_pbr);

		btnback = (ImageButton) findViewById(btnbackid);
		btnback.setOnClickListener(this);

		btncart = (ImageButton) findViewById(btncardid);
		btncart.setOnClickListener(this);

		gridView = (ListView) findViewById(R.id.recommend_grid);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);

		// loadMoreView is created here and has to exist before it can be added as the list footer.
		initLoadMore();
		gridView.addFooterView(loadMoreView);

		viewCartBadge = new BadgeView(this, btncart);
	}

	@Override
	public void showCartCount() {
		// The badge shows the shared cart count only when it is positive, so a count of zero hides
		// it.
		if (MyApplication.ShoppingCartCount > 0) {
			viewCartBadge.setText(String
					.valueOf(MyApplication.ShoppingCartCount));
			viewCartBadge.show();
		} else {
			viewCartBadge.hide();
		}
	}

	private void getProductData() {
		// Example: after page 1 has loaded, the first bottom scroll sets bRefreshList false, so
		// currentPage goes from 1 to 2 and this request carries CurrentPage=2.
		setCurrentPage();

		String url = AjaxUrl.getUrl("productrecommendservice");
		Ajax ajax = new Ajax(this);

		List<AjaxModel> params = new ArrayList<AjaxModel>();
		params.add(new AjaxModel("StoreSysNo", String
				.valueOf(MyApplication.CustomerStore.getSysNo())));
		params.add(new AjaxModel("PageSize", String.valueOf(pageSize)));
		params.add(new AjaxModel("CurrentPage", String.valueOf(currentPage)));
		params.add(new AjaxModel("OrderBy", String.valueOf(orderbyType)));
		params.add(new AjaxModel("C3SysNo", "1"));

		ajax.callback = "getProductDataCallback";
		// Set before sending, so an idle scroll while this reply is pending cannot queue a second
		// request.
		bLoading = true;
		ajax.ExecutJson(url, params);
	}

	public void getProductDataCallback(String url, JSONObject json,
			AjaxStatus status) {
		// Cleared first so that every return path below allows loading again.
		bLoading = false;
		// Any non-200 status or empty body ends the load and hides the footer and takes the page
		// back, so a later idle scroll at the bottom asks for the page that failed again.
		if (status.getCode() != 200 || json == null) {
			ajaxError(LOG_TAG, status);
			currentPage--;
			showLoadMore(false);
			return;
		}
		try {
			ResponseInfo<List<ProductInfo>> response = new ResponseInfo<>();
			java.lang.reflect.Type type = new TypeToken<ResponseInfo<List<ProductInfo>>>() {
			}.getType();

			response = gson.fromJson(json.toString(), type);
			ResponseStatusInfo responseStatus = response.getResponseStatus();
			List<ProductInfo> listProduct = response.getEntity();

			if (ResponseUtil.checkResponse(responseStatus)) {
				// A successful reply with no products means the list is finished.
				if (listProduct == null || listProduct.size() <= 0) {
					bmore = false;
					showLoadMore(false);
					return;
				}
			} else {
				// Error code 300602 also ends paging; any other error leaves bmore set and takes
				// the page back, so scrolling again retries it.
				if (responseStatus.getErrorCode() == 300602) {
					bmore = false;
				}
				currentPage--;

				showResponseError(LOG_TAG, responseStatus);
				showLoadMore(false);
				return;
			}

			showList(listProduct);
			showLoadMore(false);
		} catch (Exception e) {
			showLoadMore(false);
			e.printStackTrace();
		}
	}

	/**
	 * Runs before every request, which is why the failure paths in the callback decrement
	 * currentPage to undo the increment.
	 */
	private void setCurrentPage() {
		if (bRefreshList) {
			currentPage = 1;
			listCount = 0;
			bmore = true;
			clearList();
		} else {
			currentPage++;
		}
	}

	private void clearList() {
		products = new ArrayList<ProductInfo>();
		// The empty adapter drops rows from an earlier load before the first page arrives.
		picAdapter = new ListPicAdapter(products, this, true);
		gridView.setAdapter(picAdapter);
	}

	private void showList(List<ProductInfo> listProduct) {
		if (!bRefreshList) {

			for (ProductInfo product : listProduct) {
				picAdapter.addItem(product);
			}
			picAdapter.notifyDataSetChanged();
		} else {
			products = listProduct;
			picAdapter = new ListPicAdapter(products, this, false);
			gridView.setAdapter(picAdapter);
		}

		// Example: 7 items with pageSize 10 ends paging. Exactly 10 items keeps bmore set, so the
		// next bottom scroll asks for another page, and an empty reply then ends paging.
		if(listProduct.size() < pageSize){
			bmore = false;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		try {
			if (scrollState == SCROLL_STATE_IDLE) {
				// Fires only when the scroll stops with the last adapter row visible and no page is
				// on its way; the footer is not counted by the adapter.
				if (lastVisibleIndex >= picAdapter.getCount() - 1 && !bLoading) {
					if (!bmore) {
						showLoadMore(false);
					} else {
						bRefreshList = false;
						showLoadMore(true);
						getProductData();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Counts the footer as a row. For example, first 5 with 6 visible gives 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The position is used directly as an index into products, because no header views are
			// added to this list.
			int ProductSysNo = products.get(position).getSysNo();
			ToItemDetail(ProductSysNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			switch (id) {

			case btnbackid:
				this.finish();
				break;
			case btncardid:
				ToCartActivity();
				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
