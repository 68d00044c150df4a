/*
 * Store picker: onCreate starts Baidu location and, at the same time, asks storesservice for the
 * full store list. When a GPS or network fix arrives, the listener saves it in mLocation, stops
 * locating and asks gisstoresservice for the one store matching those coordinates, which fills the
 * location list. Tapping a row in either list stores the choice in MyApplication.CustomerStore and
 * LoginManager. Then it either returns RESULT_OK to the caller or opens the main screen, as the
 * IsMainSelect extra says. Back is refused until some store is set.
 */
package com.daldevia.app.main;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.basic.LoginManager;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.Store;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.util.UserLocationManager;
import com.daldevia.util.UserLocationManagerBybd;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectShopActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String LOG_TAG = SelectShopActivity.class.getName();

    private ListView allView;
    private ListView gisView;

    private Button btnback;

    private TextView textLocationMemo;

    private ListSelectShopAdapter allAdapter;
    private ListSelectShopAdapter gisAdapter;

    private List<Store> listgis;
    private List<Store> listAll;

    private Location mLocation;

    /**
     * Read from the "IsMainSelect" extra, default false; ReturnSelect branches on it.
     */
    private boolean isMainSelect;

    private Store selectStore;

    private UserLocationManager locationManager;
    private UserLocationManagerBybd locationManagerBybd;
    private Gson gson;
    private int locatinCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_selectshop);
            gson = new Gson();
            isMainSelect = getIntent().getBooleanExtra("IsMainSelect", false);
            // 1: system location, 2: Baidu location
            switch (2) {
                case 1:
                    locationManager = new UserLocationManager();
                    locationManager.getLocation(SelectShopActivity.this, locationListener);
                    break;
                case 2:
                    MyLocationListener myListener = new MyLocationListener();

                    locationManagerBybd = new UserLocationManagerBybd();
                    locationManagerBybd.getLocation(SelectShopActivity.this, myListener);

                    break;
            }
            // Both lists exist before any callback, which later replaces them with fresh lists.
            listAll = new ArrayList<Store>();
            listgis = new ArrayList<Store>();
            initButton();
            initView();
            // The full list does not wait for a location fix.
            getListAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 如果没有获取到用户信息就需要重新获取用户信息
        if (MyApplication.ConfigMap == null || MyApplication.LoginCustomer == null) {
            MyApplication.getLoginCustomer();
            MyApplication.getConfigMap();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A store picked before a good fix leaves locating running; it stops with the screen.
        if (locationManagerBybd != null) {
            locationManagerBybd.stopLocation();
        }
    }

    private void initButton() {
        btnback = (Button) findViewById(R.id.selectshop_title_back);
        btnback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // MyApplication.CustomerStore is shared state, so a store chosen earlier in the
                // app also lets the user leave.
                if (MyApplication.CustomerStore == null) {
                    Toast.makeText(SelectShopActivity.this, "请您选择一家门店", Toast.LENGTH_SHORT).show();
                } else {
                    SelectShopActivity.this.finish();
                }
            }
        });

    }

    private void initView() {
        textLocationMemo = (TextView) findViewById(R.id.selectshop_text3);
        gisView = (ListView) findViewById(R.id.selectshop_listgis);
        gisView.setOnItemClickListener(this);
        // Tags 1 and 2 tell onItemClick which list was tapped.
        gisView.setTag(1);

        allView = (ListView) findViewById(R.id.selectshop_listall);
        allView.setOnItemClickListener(this);
        allView.setTag(2);
    }

    LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            try {
                mLocation = location;
                // The first fix is enough; locating stops before the store request.
                locationManager.stopLocation();
            } catch (Exception e) {
                e.printStackTrace();
            }
            getListGis();
        }
    };

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            try {
                // Only GPS or network fixes count; any other type returns early and locating keeps
                // running, so no store request is made yet.
                if (location.getLocType() == BDLocation.TypeGpsLocation
                        || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    // A latitude equal to Double.MIN_VALUE is treated as no usable fix and also
                    // waits.
                    if (location.getLatitude() != Double.MIN_VALUE) {
                        if (location != null) {
                            mLocation = new Location("");
                            mLocation.setLatitude(location.getLatitude());
                            mLocation.setLongitude(location.getLongitude());
                        }
                        locationManagerBybd.stopLocation();
                    } else {
                        return;
                    }
                }else{
                    return; // 不是一次 定位到位
                } 
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Also reached when the block above throws; with mLocation still null, getListGis then
            // only shows a toast.
            getListGis();
        }

    }

    private void getListGis() {
        String url = AjaxUrl.getUrl("gisstoresservice");
        Ajax ajax = new Ajax(this);
        ajax.callback = "getListGisCallback";
        List<AjaxModel> params = new ArrayList<AjaxModel>();
        // Without a location nothing is sent, so the location list stays empty.
        if (mLocation == null) {
            Toast.makeText(SelectShopActivity.this, "没有获取到位置信息", Toast.LENGTH_SHORT).show();
        } else {
            Log.i(LOG_TAG, String.valueOf(mLocation.getLatitude()) + "," + String.valueOf(mLocation.getLongitude()));
            // Coordinates go as String.valueOf of the doubles, longitude first.
            params.add(new AjaxModel("Longitude", String.valueOf(mLocation.getLongitude())));
            params.add(new AjaxModel("Latitude", String.valueOf(mLocation.getLatitude())));
            ajax.ExecutJson(url, params);
        }
    }

    /**
     * The entity here is a single Store, not a list.
     */
    public void getListGisCallback(String url, JSONObject json, AjaxStatus status) {
        if (status.getCode() == 200 && json != null) {
            try {
                ResponseInfo<Store> response = new ResponseInfo<Store>();
                response = gson.fromJson(json.toString(), new TypeToken<ResponseInfo<Store>>() {
                }.getType());
                ResponseStatusInfo responseStatus = response.getResponseStatus();
                Store store = response.getEntity();
                if (ResponseUtil.checkResponse(responseStatus)) {
                    if (store != null) {
                        // A null entity leaves the location list as it was.
                        showListGis(store);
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
    }

    private void showListGis(Store store) {
        textLocationMemo.setVisibility(View.GONE);
        // Replaces the list object the adapter reads, so position 0 in onItemClick maps to this
        // store.
        listgis = new ArrayList<Store>();
        listgis.add(store);
        gisAdapter = new ListSelectShopAdapter(listgis, this);
        gisView.setAdapter(gisAdapter);

    }

    private void getListAll() {
        String url = AjaxUrl.getUrl("storesservice");
        Ajax ajax = new Ajax(this);
        ajax.callback = "getListAllCallback";
        List<AjaxModel> params = new ArrayList<AjaxModel>();
        // The area is a fixed value, not derived from the location.
        params.add(new AjaxModel("AreaID", String.valueOf(2622)));
        ajax.ExecutJson(url, params);
    }

    public void getListAllCallback(String url, JSONObject json, AjaxStatus status) {
        if (status.getCode() == 200 && json != null) {
            try {
                ResponseInfo<List<Store>> response = new ResponseInfo<List<Store>>();
                response = gson.fromJson(json.toString(), new TypeToken<ResponseInfo<List<Store>>>() {
                }.getType());
                ResponseStatusInfo responseStatus = response.getResponseStatus();
                // Assigned before the status check, but the adapter is only built for a non-empty
                // list, so allView shows rows only when listAll has items.
                listAll = response.getEntity();
                if (ResponseUtil.checkResponse(responseStatus)) {
                    if (listAll != null && listAll.size() > 0) {
                        showListAll();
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

    }

    private void showListAll() {
        allAdapter = new ListSelectShopAdapter(listAll, this);
        allView.setAdapter(allAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Positions map straight into listgis or listAll because each adapter was built from
            // that same list object.
            if ((Integer) parent.getTag() == 1) {
                selectStore = listgis.get(position);
            } else {
                selectStore = listAll.get(position);
            }
            MyApplication.CustomerStore = selectStore;
            // Kept both in the shared field and through LoginManager.
            LoginManager.SetActiveStore(selectStore);
            ReturnSelect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ReturnSelect() {
        try {
            // With IsMainSelect the caller gets RESULT_OK and an intent with no extras; otherwise
            // ToMianActivity opens the main screen first. This screen finishes in both cases.
            if (isMainSelect) {
                Intent it = new Intent(this, HomeActivity.class);
                this.setResult(Activity.RESULT_OK, it);
            } else {
                ToMianActivity();
            }
            this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
