package com.daldevia.app.selectshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.model.AreaInfo;
import com.daldevia.model.CityDTO;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * City picker for the shop choice. The cities come from the area service the address forms use:
 * first the provinces, then the cities of each province in turn (a city row is an area row
 * without a district name; its SysNo is the city's AreaID). The tapped city goes back to the
 * caller as the "CityInfo" extra with RESULT_OK; the "CityInfo" extra it was started with is the
 * current city, marked in the list.
 */
public class SelectCityActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String LOG_TAG = SelectCityActivity.class.getName();

	private static final int btnbackid = R.id.selectcity_title_back;

	private Gson gson;
	private Button btnback;
	private TextView txtcurrent;
	private ListView cityListView;
	private CityAdapter cityAdapter;

	private CityDTO cityInfo;
	/**
	 * Null until the province answer arrives.
	 */
	private List<AreaInfo> listProvince;
	/** index in listProvince of the province whose cities are asked for now */
	private int provinceIndex;
	/**
	 * Cities of every province, appended as each answer comes. The adapter holds this same list,
	 * so it is only added to and never replaced.
	 */
	private List<CityDTO> listCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_selectcity);
			gson = new Gson();
			cityInfo = (CityDTO) getIntent().getSerializableExtra("CityInfo");
			listCity = new ArrayList<CityDTO>();

			initView();
			// Starts the chain: the provinces, then one city request per province.
			getProvince();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		btnback = (Button) findViewById(btnbackid);
		btnback.setOnClickListener(this);
		txtcurrent = (TextView) findViewById(R.id.selectcity_title_textright);
		if (cityInfo != null) {
			txtcurrent.setText(cityInfo.getAreaName());
		}
		cityListView = (ListView) findViewById(R.id.selectcity_listcity);
		cityListView.setOnItemClickListener(this);
		cityAdapter = new CityAdapter(listCity, this);
		cityListView.setAdapter(cityAdapter);
	}

	private void getProvince() {
		showpBar(true);
		String url = AjaxUrl.getUrl("areaservice");
		Ajax ajax = new Ajax(this);
		ajax.callback = "getProvinceCallback";
		// No parameters: the answer is read as the province list.
		List<AjaxModel> params = new ArrayList<AjaxModel>();
		ajax.ExecutJson(url, params);
	}

	public void getProvinceCallback(String url, JSONObject json, AjaxStatus status) {
		if (status.getCode() == 200 && json != null) {
			try {
				ResponseInfo<List<AreaInfo>> response = new ResponseInfo<List<AreaInfo>>();
				response = gson.fromJson(json.toString(), new TypeToken<ResponseInfo<List<AreaInfo>>>() {
				}.getType());
				ResponseStatusInfo responseStatus = response.getResponseStatus();
				if (ResponseUtil.checkResponse(responseStatus)) {
					listProvince = response.getEntity();
					// A missing or empty province list ends here, and the bar is hidden with no
					// cities shown.
					if (listProvince != null && listProvince.size() > 0) {
						provinceIndex = 0;
						getCity();
						// Returns before the bar is hidden; the last city callback hides it.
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
		// Reached after any failure of the province request.
		showpBar(false);
	}

	/**
	 * Asks for the cities of the province at provinceIndex; the callback goes on with the next
	 * one, so the list keeps the provinces' order.
	 */
	private void getCity() {
		String url = AjaxUrl.getUrl("areaservice");
		Ajax ajax = new Ajax(this);
		ajax.callback = "getCityCallback";
		List<AjaxModel> params = new ArrayList<AjaxModel>();
		// SysNo is sent as the String it came in, unparsed.
		params.add(new AjaxModel("ProvinceSysNo", listProvince.get(provinceIndex).getSysNo()));
		ajax.ExecutJson(url, params);
	}

	public void getCityCallback(String url, JSONObject json, AjaxStatus status) {
		if (status.getCode() == 200 && json != null) {
			try {
				ResponseInfo<List<AreaInfo>> response = new ResponseInfo<List<AreaInfo>>();
				response = gson.fromJson(json.toString(), new TypeToken<ResponseInfo<List<AreaInfo>>>() {
				}.getType());
				ResponseStatusInfo responseStatus = response.getResponseStatus();
				if (ResponseUtil.checkResponse(responseStatus)) {
					List<AreaInfo> areas = response.getEntity();
					if (areas != null) {
						for (AreaInfo area : areas) {
							// District rows carry a district name; city rows leave it empty.
							if (area.getDistrictName() == null || area.getDistrictName().length() == 0) {
								CityDTO city = new CityDTO();
								// A SysNo that is not a whole number throws. The cities already
								// added stay, and the chain still moves on.
								city.setAreaID(Integer.parseInt(area.getSysNo()));
								city.setAreaName(area.getCityName());
								listCity.add(city);
							}
						}
						// Refreshes after each province, so cities appear while later provinces
						// are still loading.
						showListCity();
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
		// Runs after success and after failure alike, so one bad province does not stop the rest.
		provinceIndex++;
		// One request at a time. With 3 provinces the indices run 0, 1, 2; then 3 is not below 3,
		// and the bar hides.
		if (provinceIndex < listProvince.size()) {
			getCity();
		} else {
			showpBar(false);
		}
	}

	private void showListCity() {
		// -1 marks no row, as when no current city was passed or it is not loaded yet.
		int selectItem = -1;
		if (cityInfo != null) {
			for (int i = 0; i < listCity.size(); i++) {
				// Matched by AreaID alone; the first match wins.
				if (listCity.get(i).getAreaID() == cityInfo.getAreaID()) {
					selectItem = i;
					break;
				}
			}
		}
		cityAdapter.setSelectItem(selectItem);
		// The adapter shares listCity, so a notify is enough to show the new rows.
		cityAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			ReturnSelect(listCity.get(position));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the chosen city to the caller as the "CityInfo" extra with RESULT_OK, then closes.
	 */
	private void ReturnSelect(CityDTO city) {
		// The target class starts nothing; only the extra reaches the caller.
		Intent it = new Intent(this, SelectShopNewActivity.class);
		it.putExtra("CityInfo", city);
		setResult(Activity.RESULT_OK, it);
		finish();
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == btnbackid) {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One row per city: its name, and a check mark on the current city.
	 */
	private static class CityAdapter extends BaseAdapter {
		private List<CityDTO> list;
		private LayoutInflater inflater;
		/**
		 * -1 means no row shows the check mark.
		 */
		private int selectItem = -1;

		public CityAdapter(List<CityDTO> list, Context context) {
			this.list = list;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.selectcity_listitem, null);
				holder = new ItemHolder();
				holder.txtName = (TextView) convertView.findViewById(R.id.selectcity_listitem_name);
				holder.imgCheck = (ImageView) convertView.findViewById(R.id.selectcity_listitem_check);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			holder.txtName.setText(list.get(position).getAreaName());
			// Set on every bind, because recycled rows keep the last visibility.
			holder.imgCheck.setVisibility(position == selectItem ? View.VISIBLE : View.GONE);
			return convertView;
		}

		private static class ItemHolder {
			public TextView txtName;
			public ImageView imgCheck;
		}
	}
}
