/*
 * Lists the logged-in customer's appeals page by page, optionally filtered by an appeal number
 * from the intent. onCreate loads page 1; after that, scrolling to the bottom and coming to rest
 * asks for the next page through getAppealList. getAppealListCallback then either builds a new
 * adapter (first load) or appends to the existing one. Three flags coordinate this: bLoading
 * blocks overlapping requests, bmore stops paging after a short or empty page, and bRefreshList
 * chooses between loading page 1 and appending the next page. Tapping a row or its button opens
 * AppealDetailActivity with that appeal.
 */
package com.daldevia.app.appeal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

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

public class MyAppealActivity extends BaseActivity  implements android.widget.AbsListView.OnScrollListener, AdapterView.OnItemClickListener{

	
	private static final String LOG_TAG =  MyAppealActivity.class.getName();
	private ListView listView;
	private Button btnback;
	private Gson gson;
	private String appealSysNo;
	private List<SOAppealInfo> listAppelInfo;
	private AppealListAdapter appealListAdapter;
	/**
	 * bRefreshList is set true only in onCreate and false on the first scroll load, so every later
	 * load appends.
	 */
	private boolean bRefreshList,bmore,bLoading;
	private int pageSize;
	private int currentPage;
	/**
	 * Updated by onScroll; it counts the footer row, so it can reach the adapter's item count.
	 */
	private int lastVisibleIndex ; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_myappeal);
			gson = new Gson();
			appealSysNo = getIntent().getStringExtra("AppealSysNo");
			initButton();
			initListView();
			bmore = true;
			bRefreshList = true;
			currentPage = 1;
			// With a page size of 4, 10 appeals arrive as pages of 4, 4 and 2, and the page of 2
			// ends paging.
			pageSize = 4; 
			getAppealList();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void initListView()
	{
		listView = (ListView) findViewById(R.id.myappeal_listdetail);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		initLoadMore();	
		// The footer is added before any adapter is set, an order that older platform versions
		// require.
		listView.addFooterView(loadMoreView);
	}

	private void initButton()
	{
		btnback = (Button) findViewById(R.id.myappeal_title_back);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try
				{
					MyAppealActivity.this.finish();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * A refresh resets to page 1 and any other load moves one page ahead; the callback steps back
	 * after a failed append.
	 */
	private void setCurrentPage()
	{
		if(bRefreshList)
		{
			currentPage = 1;
		}
		else
		{
			currentPage++;
		}
	}
	/**
	 * bLoading is raised before the request and cleared first thing in the callback, so scrolling
	 * cannot start a second request meanwhile.
	 */
	private void getAppealList()
	{
		bLoading = true;
		showLoadMore(true);
		setCurrentPage();
		String url = AjaxUrl.getUrl("GetSOAppealListService");
		Ajax ajax = new Ajax(this);
		ajax.callback = "getAppealListCallback";
		List<AjaxModel> params = new ArrayList<AjaxModel>();
		params.add(new AjaxModel("CustomerSysNo",String.valueOf(MyApplication.LoginCustomer.getSysNo())));
		// The appeal filter is sent only when a non-empty number came with the intent.
		if(appealSysNo !=null && appealSysNo.length() >0)
		{
			params.add(new AjaxModel("AppealSysNo",appealSysNo));
		}
		params.add(new AjaxModel("PageSize",String.valueOf(pageSize)));
		params.add(new AjaxModel("CurrentPage",String.valueOf(currentPage)));
		ajax.ExecutJson(url, params);
	}
	public void getAppealListCallback(String url, JSONObject json, AjaxStatus status) {
		bLoading = false;
		if (status.getCode() == 200 && json != null) {
			try {
				ResponseInfo<List<SOAppealInfo>> response = new ResponseInfo<List<SOAppealInfo>>();
				response = gson.fromJson(json.toString(),
						new TypeToken<ResponseInfo<List<SOAppealInfo>>>() {
						}.getType());

				ResponseStatusInfo responseStatus = response.getResponseStatus();
				List<SOAppealInfo> listInfo = response.getEntity();
				if (ResponseUtil.checkResponse(responseStatus)) {
					// An empty successful page means nothing further exists, so paging stops.
					// Errors leave bmore unchanged and step the page back, so the next scroll
					// asks for the failed page again.
					if(listInfo !=null && listInfo.size() >0)
					{
						showAppeallist(listInfo);
						showLoadMore(false);
						return;
					}
					else
					{
						bmore = false;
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
		// A failed first load is excluded because setCurrentPage resets to page 1 for it anyway.
		if(bmore && !bRefreshList)
		{
			currentPage--;
		}
		showLoadMore(false);
	}
	
	/**
	 * On refresh the adapter wraps listAppelInfo itself, so later addItem calls also extend
	 * listAppelInfo and keep toAppealDetail's positions in line with the rows.
	 */
	private void showAppeallist(List<SOAppealInfo> listInfo)
	{
		if(bRefreshList)
		{
			listAppelInfo = listInfo;
			appealListAdapter = new AppealListAdapter(listAppelInfo,this);
			listView.setAdapter(appealListAdapter);			
		}
		else
		{
			for(SOAppealInfo info : listInfo)
			{
				appealListAdapter.addItem(info);
			}
			appealListAdapter.notifyDataSetChanged();
		}
		// A page shorter than pageSize means no further pages: with pageSize 4, a page of 3 sets
		// bmore false.
		if(listInfo.size()< pageSize)
		{
			bmore = false;
		}
	}

	/**
	 * Passes the whole appeal object, so the detail screen shows it without another network
	 * request.
	 */
	public void toAppealDetail(int position) {
		Intent it = new Intent(this, AppealDetailActivity.class);
		Bundle mBundle = new Bundle();  
		mBundle.putSerializable("SOAppealInfo", listAppelInfo.get(position));  
		it.putExtras(mBundle);
		startActivity(it);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		toAppealDetail(position);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		try
		{
			int listCount = appealListAdapter.getCount();
	      // This triggers only when the last visible index reaches the final data row, with the
	      // footer counted by onScroll. It throws before the first page builds the adapter, and
	      // that is caught.
	      // A page still on its way is not asked for again.
	      if(scrollState ==SCROLL_STATE_IDLE && lastVisibleIndex >= listCount-1 && !bLoading)
	      {
	            // With nothing left to load, the footer is hidden instead of sending a request.
	            if(!bmore)
	            {
	            	showLoadMore(false);
	            	return;
	            }
	            bRefreshList=false;
	            getAppealList ();
	      }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first visible 2 with 5 rows visible gives a last visible index of 6.
		lastVisibleIndex = firstVisibleItem + visibleItemCount -1;
	}
}
