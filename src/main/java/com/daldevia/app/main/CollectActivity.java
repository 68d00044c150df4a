/*
 * Shows the logged-in customer's favorite products for the current store as a paged list of ten
 * per page; a tap opens the product and a long press removes it from favorites. Loading runs
 * through getCollectData, which picks the page number from bRefreshList. getCollectDataCallback
 * then appends or replaces rows and sets bmore to decide whether scrolling may ask for more. The
 * shared MyApplication.CollectChange flag triggers a full reload on resume: onCreate sets it so
 * the first resume loads page 1, and any parsed reply clears it. A removal sends a request and
 * drops the row only when the server answers true.
 */
package com.daldevia.app.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.app.item.ItemDetailActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.ProductInfo;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.usercontrol.ScrollListviewDelete;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的收藏
 */
public class CollectActivity extends BaseActivity implements View.OnClickListener {
	private static final String LOG_TAG = CollectActivity.class.getName();
	/**
	 * Compile-time constants so onClick can use them as switch labels.
	 */
	private static final int btnbackId = R.id.collect_title_back;
	private static final int btnrefreshId = R.id.collect_title_other;
	private List<ProductInfo> listCollect;
	private ListCollectAdapter collecttAdapter;
	/**
	 * bmore means more pages may exist; bRefreshList means the next load restarts at page 1
	 * instead of appending; bLoading means a page request is in flight and blocks further scroll
	 * loads.
	 */
	private boolean bmore, bRefreshList, bLoading;
	private ScrollListviewDelete collectView;
	private int currentPage, pageSize;
	private int lastVisibleIndex; // 最后一行位置
	private int firstItem; // 第一个可见项
	/**
	 * Position and product number of the pending removal, kept for cancelCollectCallback, which
	 * receives no position.
	 */
	private int deletePostion; // 删除位置
	private int deleteSysNo; // 删除商品编号
	private Button btnback, btnrefresh;
	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_collect);
			bmore = true;
			bRefreshList = true;
			currentPage = 1;
			pageSize = 10;
			gson = new Gson();
			initView();
			initListCollect();
			MyApplication.CollectChange = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		// Reloads before the base onResume runs whenever the flag is set, including the first
		// resume after onCreate.
		if (MyApplication.CollectChange) {
			refreshData();
		}
		super.onResume();
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		Activity parent = this.getParent();
		if (parent != null && parent instanceof MainActivity) {
			findViewById(R.id.collect_titlel_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化事件
	 */
	private void initView() {
		btnback = (Button) findViewById(btnbackId);
		btnback.setOnClickListener(this);

		btnrefresh = (Button) findViewById(btnrefreshId);
		btnrefresh.setOnClickListener(this);
	}

	/**
	 * 初始化列表
	 */
	private void initListCollect() {
		collectView = (ScrollListviewDelete) findViewById(R.id.collect_list);
		initLoadMore();
		// Added here, before the first setAdapter call made by clearList or showListCollect.
		collectView.addFooterView(loadMoreView);
		selectByItemClick();
		DeleteByItemLongClick();
		loadMoreByScroll();
	}

	// 滚动到底部时加载下一页
	private void loadMoreByScroll() {
		collectView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Asks for the next page when the list stops with its last row on screen, unless
				// no first page is shown, the last page came already or a page is on its way.
				if (scrollState == SCROLL_STATE_IDLE && collecttAdapter != null && collecttAdapter.getCount() > 0
						&& lastVisibleIndex >= collecttAdapter.getCount() - 1 && bmore && !bLoading) {
					// Marks this load as an append, so setCurrentPage moves to the next page
					// instead of restarting at 1.
					bRefreshList = false;
					showLoadMore(true);
					getCollectData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// E.g. first row 5 with 6 rows visible gives 10; the footer counts as a row, so
				// with 10 items the idle check passes once row 9 or the footer is on screen.
				lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	// 由列表，跳转到商品详细页
	private void selectByItemClick() {
		collectView.setOnItemClickListener(new ScrollListviewDelete.ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				try {
					toItemDetail(position);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	private void DeleteByItemLongClick() {
		collectView.setOnItemLongClickListener(new ScrollListviewDelete.ItemLongClickListener() {
			@Override
			public void onItemLongClick(final int position) {
				try {
					new AlertDialog.Builder(CollectActivity.this).setTitle("取消收藏").setMessage("确定取消收藏吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									cancelCollect(position);
								}
							}).setNegativeButton("返回", null).show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

	}

	private void toItemDetail(int position) {
		try {
			// The position indexes listCollect directly, so the list and the adapter's rows must
			// stay in the same order.
			int ProductSysNo = listCollect.get(position).getSysNo();
			Intent it = new Intent(this, ItemDetailActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putInt("ProductSysNo", ProductSysNo);
			it.putExtras(mBundle);
			startActivity(it);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setCurrentPage() {
		// A refresh restarts at page 1 and empties the list at once; an append moves on, e.g. from
		// page 2 to 3.
		if (bRefreshList) {
			currentPage = 1;
			clearList();
		} else
			currentPage++;
	}

	private void clearList() {
		// A fresh list and adapter, so the old rows disappear while page 1 loads.
		listCollect = new ArrayList<ProductInfo>();
		collecttAdapter = new ListCollectAdapter(listCollect, this);
		collectView.setAdapter(collecttAdapter);
	}

	/**
	 * Ajax数据请求
	 */
	private void getCollectData() {
		// Set before the request so scrolling cannot start a second one; the reply handler clears
		// it on every path.
		bLoading = true;
		setCurrentPage();
		String url = AjaxUrl.getUrl("getcollectservice");
		Ajax ajax = new Ajax(this);
		// Names this activity's reply handler, so renaming getCollectDataCallback means changing
		// this string.
		ajax.callback = "getCollectDataCallback";

		List<AjaxModel> params = new ArrayList<AjaxModel>();
		params.add(new AjaxModel("CustomerSysno", String.valueOf(MyApplication.LoginCustomer.getSysNo())));
		params.add(new AjaxModel("StoreSysNo", String.valueOf(MyApplication.CustomerStore.getSysNo())));
		params.add(new AjaxModel("PageSize", String.valueOf(pageSize)));
		params.add(new AjaxModel("CurrentPage", String.valueOf(currentPage)));
		ajax.ExecutJson(url, params);
	}

	/**
	 * Ajax返回收藏结果
	 */
	public void getCollectDataCallback(String url, JSONObject json, AjaxStatus status) {
		// Cleared first, so a failed or empty reply still lets the next scroll load.
		bLoading = false;
		if (status.getCode() == 200 && json != null) {
			try {
				ResponseInfo<List<ProductInfo>> response = new ResponseInfo<List<ProductInfo>>();
				response = gson.fromJson(json.toString(),
						new TypeToken<ResponseInfo<List<ProductInfo>>>() {
						}.getType());
				ResponseStatusInfo responseStatus = response
						.getResponseStatus();
				List<ProductInfo> listProduct = response.getEntity();

				// Cleared once a reply parses, even if its status is an error, so onResume will
				// not reload until something sets the flag again.
				MyApplication.CollectChange = false;
				if (ResponseUtil.checkResponse(responseStatus)) {
					// A non-empty page is shown and returns here; an empty page means there are no
					// more, so bmore goes false and no page number is rolled back.
					if (listProduct != null && listProduct.size() > 0) {
						showLoadMore(false);
						showListCollect(listProduct);
						return;
					} else
						bmore = false;
				} else {
					showResponseError(LOG_TAG, responseStatus);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			ajaxError(LOG_TAG, status);

		// A failed page is asked for again on the next scroll.
		if (bmore && !bRefreshList)
			currentPage--;
		// Reached by every reply that shows no rows; a refresh needs no rollback because it never
		// incremented the page.
		showLoadMore(false);
	}

	private void showListCollect(List<ProductInfo> listProduct) {
		// An append adds to the existing adapter; a refresh makes the reply's list the new
		// listCollect and sets a new adapter on it.
		if (!bRefreshList) {
			for (ProductInfo product : listProduct)
				collecttAdapter.addItem(product);
			collecttAdapter.notifyDataSetChanged();
		} else {
			listCollect = listProduct;
			collecttAdapter = new ListCollectAdapter(listCollect, this);
			collectView.setAdapter(collecttAdapter);
		}

		// A short page ends paging, e.g. 7 rows against a page size of 10; a full page of 10
		// leaves bmore true, so the next request may come back empty.
		if (listProduct.size() < pageSize)
			bmore = false;
	}

	/**
	 * Ajax取消收藏
	 */
	public void cancelCollect(int position) {
		try {
			// Position and number are kept in fields because the reply handler receives neither.
			deletePostion = position;
			int sysNo = listCollect.get(deletePostion).getSysNo();
			String url = AjaxUrl.getUrl("canceledcollectservice");
			Ajax ajax = new Ajax(this);
			ajax.callback = "cancelCollectCallback";

			List<AjaxModel> params = new ArrayList<AjaxModel>();
			deleteSysNo = sysNo;
			params.add(new AjaxModel("ProductSysNo", String.valueOf(deleteSysNo)));
			params.add(new AjaxModel("CustomerSysno", String.valueOf(MyApplication.LoginCustomer.getSysNo())));
			ajax.ExecutPostJson(url, params);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Ajax返回取消收藏结果
	 */
	public void cancelCollectCallback(String url, JSONObject json, AjaxStatus status) {
		if (status.getCode() == 200 && json != null) {
			try {
				// Any result whose text lowercases to true counts, e.g. a JSON true or the string
				// True; only then is the row removed at its stored position.
				if ("true".equals(json.get("result").toString().toLowerCase())) {
					listCollect.remove(deletePostion);
					collecttAdapter.notifyDataSetChanged();
					ListCollectAdapter.ItemDeleteReset();
					collectView.invalidate();
				} else {
					Log.e(LOG_TAG, "取消失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else
			ajaxError(LOG_TAG, status);
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			switch (id) {
			// Only the back button has a case here.
			case btnbackId:
				handleBack();
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void refreshData() {
		// Resets paging so the load starts again from page 1 and scroll loading is allowed once
		// more.
		bRefreshList = true;
		bmore = true;
		showLoadMore(true);
		getCollectData();
	}
}
