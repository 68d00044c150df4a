/*
 * Shows a paged list of entries from "getfruitbarservice", ten per page, and fetches the next page
 * when scrolling stops at the bottom. Each request goes through setCurrentPage, which in replace
 * mode resets to page 1 with an empty list and otherwise moves to the next page. The callback
 * either replaces the list or appends to it. On failure it steps currentPage back so the same page
 * is asked for again. bLoading stops overlapping requests, and bmore turns false once a page comes
 * back empty or short. Tapping a row opens BarDetailActivity with that BarInfo, and sharing uses
 * the first entry with the list's web URL.
 */
package com.daldevia.app.bar;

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
import com.daldevia.model.BarInfo;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;
import com.daldevia.wxutil.WechatShare;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BarListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, WechatShare.OnWXShareResponseListener {

    /**
     * These ids are static constants so that onClick can switch on them directly.
     */
    private static final int btnbackId = R.id.barlist_title_back;
    private static final int btnshareId = R.id.barlist_title_share;
    private static final String LOG_TAG = BarListActivity.class.getName();

    private Button btnback;
    private Button btnshare;

    private ListView BarView;
    private BarListAdapter BarAdapter;
    /**
     * 是否还有更多数据
     */
    private boolean bmore;
    /**
     * 下拉列表，true：覆盖；false：添加
     */
    private boolean bRefreshList;
    /**
     * Set by onScroll to the last visible row, counting the load-more footer.
     */
    private int lastVisibleIndex;
    /**
     * 是否有页面请求未返回
     */
    private boolean bLoading;
    /**
     * Page number starting at 1; it is raised before an append request and lowered again if that
     * request fails while bmore is still true.
     */
    private int currentPage;
    private int pageSize;
    private Gson gson;

    private List<BarInfo> listBar;

    /** 果吧分享 */
    private BarShare barShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_barlist);
            // The first request replaces the list and asks for page 1.
            bmore = true;
            bRefreshList = true;
            currentPage = 1;
            pageSize = 10;
            gson = new Gson();
            initView();
            // Must come before getBarData, because setCurrentPage in replace mode calls clearList,
            // which sets an adapter on BarView.
            initListBar();

            getBarData();

            WechatShare.setOnWXShareResponseListener(this, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onResume() {
        super.onResume();
        // Registered again on every resume, since the detail screen registers itself as the
        // listener while it is open.
        WechatShare.setOnWXShareResponseListener(this, this);
    }

    private void initView() {
        btnback = (Button) findViewById(btnbackId);
        btnback.setOnClickListener(this);

        btnshare = (Button) findViewById(btnshareId);
        btnshare.setOnClickListener(this);
        // Stays hidden until a first page has replaced the list, so share() has an entry at index
        // 0.
        btnshare.setVisibility(View.INVISIBLE);

    }

    private void initListBar() {
        BarView = (ListView) findViewById(R.id.barlist_list);
        BarView.setOnItemClickListener(this);
        BarView.setOnScrollListener(this);

        initLoadMore();
        // The footer is added before any adapter is set, which older ListView versions require.
        BarView.addFooterView(loadMoreView);

    }

    /**
     * 果吧详情
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            ToBarDetial(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Positions map straight into listBar; the footer's position equals listBar.size(), so tapping
     * it throws, and onItemClick catches that.
     */
    private void ToBarDetial(int position) {
        BarInfo barInfo = listBar.get(position);

        Intent it = new Intent(this, BarDetailActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("BarInfo", barInfo);
        it.putExtras(mBundle);

        this.startActivity(it);
    }

    /**
     * In replace mode the page goes back to 1 and the adapter is emptied; in append mode it moves
     * on, e.g. from 2 to 3.
     */
    private void setCurrentPage() {
        if (bRefreshList) {
            currentPage = 1;
            clearList();
        } else {
            currentPage++;
        }
    }

    private void clearList() {
        listBar = new ArrayList<BarInfo>();
        BarAdapter = new BarListAdapter(listBar, this);
        BarView.setAdapter(BarAdapter);
    }

    private void getBarData() {
        setCurrentPage();
        // Stays true until the callback runs, so onScrollStateChanged will not start a second
        // request meanwhile.
        bLoading = true;

        String url = AjaxUrl.getUrl("getfruitbarservice");
        Ajax ajax = new Ajax(BarListActivity.this);
        ajax.callback = "getBarDataCallback";
        List<AjaxModel> params = new ArrayList<AjaxModel>();
        params.add(new AjaxModel("PageSize", String.valueOf(pageSize)));
        params.add(new AjaxModel("CurrentPage", String.valueOf(currentPage)));
        ajax.ExecutJson(url, params);
    }

    /**
     * Called by name through the callback string set in getBarData, so its name and parameters
     * must match that string.
     */
    public void getBarDataCallback(String url, JSONObject json, AjaxStatus status) {
        bLoading = false;
        if (status.getCode() == 200 && json != null) {
            try {
                ResponseInfo<List<BarInfo>> response = new ResponseInfo<List<BarInfo>>();
                response = gson.fromJson(json.toString(), new TypeToken<ResponseInfo<List<BarInfo>>>() {
                }.getType());

                ResponseStatusInfo responseStatus = response.getResponseStatus();
                List<BarInfo> list = response.getEntity();

                if (ResponseUtil.checkResponse(responseStatus)) {
                    // A non-empty page is shown and returns before the page rollback below.
                    if (list != null && list.size() > 0) {
                        showLoadMore(false);
                        showListBar(list);
                        return;
                    } else {
                        // An empty page ends paging; with bmore false, currentPage is not rolled
                        // back.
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
        // A failed page (more data still assumed) is asked for again on the next scroll.
        if (bmore) {
            currentPage--;
        }
        showLoadMore(false);
    }

    /**
     * The adapter wraps listBar itself, so addItem in append mode also grows listBar, which
     * ToBarDetial and share read by index.
     */
    private void showListBar(List<BarInfo> list) {
        if (!bRefreshList) {
            for (BarInfo it : list) {
                BarAdapter.addItem(it);
            }
            BarAdapter.notifyDataSetChanged();
        } else {
            btnshare.setVisibility(View.VISIBLE);
            listBar = list;
            BarAdapter = new BarListAdapter(listBar, this);
            BarView.setAdapter(BarAdapter);
        }

        // A short page, e.g. 7 items when pageSize is 10, means no page follows and no further
        // requests are made.
        if (list.size() < pageSize) {
            bmore = false;
        }
    }

    /**
     * 按钮点击
     */
    @Override
    public void onClick(View v) {
        try {

            int id = v.getId();
            switch (id) {
                case btnbackId:
                    handleBack();
                    break;
                case btnshareId:
                    share();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the first entry together with the list URL for "fruitbarservice"; the detail URL is
     * not used here.
     */
    private void share() {
        String url = AjaxUrl.getWebUrl("fruitbarservice");
        barShare = new BarShare(this, listBar.get(0), url);
        barShare.share();
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        try {
            // The adapter count excludes the footer while lastVisibleIndex includes it, e.g. with
            // 10 items and rows 5 to 10 visible, 10 >= 9 triggers loading.
            int listCount = BarAdapter.getCount();

            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex >= listCount - 1) {

                if (!bmore) {
                    showLoadMore(false);
                } else if (!bLoading) {
                    // From here on every fetch appends; nothing in this class switches back to
                    // replace mode. A page still on its way is not asked for again.
                    bRefreshList = false;
                    showLoadMore(true);
                    getBarData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first row 4 with 7 rows visible gives index 10.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Logs through the BarShare from the latest share() call.
     */
    @Override
    public void OnWXShareResponse() {
        try {
            barShare.shareLog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WechatShare.unset(this);
    }
}
