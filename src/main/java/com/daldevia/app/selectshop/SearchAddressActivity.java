/*
 * Each edit of the search box sends the trimmed word, plus the city's AreaID when a city came in,
 * to the address search service. The answer comes back in searchAddressCallback, which swaps in a
 * new list and adapter through showListAddress or shows a no-result hint. listAddress is shared by
 * the display and the click handler, so a tapped row's position indexes the list currently shown.
 */
package com.daldevia.app.selectshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.model.CityDTO;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.SearchAddressBDInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Address search for the shop choice: as the customer types, the places matching the word in the
 * city of the "CityInfo" extra are asked for and listed (name and address, Baidu coordinates).
 * The tapped place goes back as the "SelectAddressBDInfo" extra with RESULT_OK.
 */
public class SearchAddressActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Tag handed to showResponseError and ajaxError so their reports name this screen.
	 */
	private static final String LOG_TAG = SearchAddressActivity.class.getName();

	/**
	 * Kept as static final ints so onClick can use them as switch case labels.
	 */
	private static final int btnbackid = R.id.searchaddress_title_back;
	private static final int btnclearid = R.id.searchaddress_search_clear;

	private Gson gson;
	private Button btnback;
	private Button btnclear;
	private EditText txtsearch;
	private TextView txtnote;
	private ListView addressListView;
	private AddressAdapter addressAdapter;

	/**
	 * Null when the caller passed no CityInfo extra; searches then go out without an AreaID.
	 */
	private CityDTO cityInfo;
	/**
	 * Replaced, not cleared, by showListAddress; onItemClick reads positions from it, so it must
	 * stay the list the adapter shows.
	 */
	private List<SearchAddressBDInfo> listAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_searchaddress);
			gson = new Gson();
			cityInfo = (CityDTO) getIntent().getSerializableExtra("CityInfo");
			listAddress = new ArrayList<SearchAddressBDInfo>();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		btnback = (Button) findViewById(btnbackid);
		btnback.setOnClickListener(this);
		btnclear = (Button) findViewById(btnclearid);
		btnclear.setOnClickListener(this);
		btnclear.setVisibility(View.GONE);
		txtnote = (TextView) findViewById(R.id.searchaddress_text2);

		txtsearch = (EditText) findViewById(R.id.searchaddress_search_text);
		txtsearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String word = s.toString().trim();
				// Visibility uses the raw length while the search uses the trimmed word, so a box
				// of only spaces shows the clear button yet empties the list.
				btnclear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				if (word.length() > 0) {
					searchAddress(word);
				} else {
					showListAddress(new ArrayList<SearchAddressBDInfo>());
					txtnote.setVisibility(View.GONE);
				}
			}
		});

		addressListView = (ListView) findViewById(R.id.searchaddress_list);
		addressListView.setOnItemClickListener(this);
		addressAdapter = new AddressAdapter(listAddress, this);
		addressListView.setAdapter(addressAdapter);
	}

	/**
	 * Sends one request per text change; the answer goes to the public method named in
	 * ajax.callback, so the two names must match.
	 */
	private void searchAddress(String word) {
		String url = AjaxUrl.getUrl("searchaddressservice");
		Ajax ajax = new Ajax(this);
		ajax.callback = "searchAddressCallback";
		List<AjaxModel> params = new ArrayList<AjaxModel>();
		params.add(new AjaxModel("KeyWord", word));
		// Without a city the search is sent with the keyword alone.
		if (cityInfo != null) {
			params.add(new AjaxModel("AreaID", String.valueOf(cityInfo.getAreaID())));
		}
		ajax.ExecutJson(url, params);
	}

	public void searchAddressCallback(String url, JSONObject json, AjaxStatus status) {
		// Only an HTTP 200 with a JSON body is parsed; anything else goes to ajaxError.
		if (status.getCode() == 200 && json != null) {
			try {
				ResponseInfo<List<SearchAddressBDInfo>> response = new ResponseInfo<List<SearchAddressBDInfo>>();
				response = gson.fromJson(json.toString(), new TypeToken<ResponseInfo<List<SearchAddressBDInfo>>>() {
				}.getType());
				ResponseStatusInfo responseStatus = response.getResponseStatus();
				// checkResponse judges the service status; a failure is reported through
				// showResponseError and the list is left as it was.
				if (ResponseUtil.checkResponse(responseStatus)) {
					// An answer that comes after the word was cleared is dropped.
					if (txtsearch.getText().toString().trim().length() == 0) {
						return;
					}
					List<SearchAddressBDInfo> list = response.getEntity();
					// A missing entity counts as no results, so the hint below still shows.
					if (list == null) {
						list = new ArrayList<SearchAddressBDInfo>();
					}
					showListAddress(list);
					if (list.size() == 0) {
						txtnote.setText("没有找到相关地址，请换个关键字试试");
						txtnote.setVisibility(View.VISIBLE);
					} else {
						txtnote.setVisibility(View.GONE);
					}
				} else {
					showResponseError(LOG_TAG, responseStatus);
				}
			} catch (Exception e) {
				// A parse failure is only printed; the shown list stays unchanged.
				e.printStackTrace();
			}
		} else {
			ajaxError(LOG_TAG, status);
		}
	}

	/**
	 * The adapter keeps the list reference it was built with, so a new adapter is set each time
	 * rather than notifying the old one.
	 */
	private void showListAddress(List<SearchAddressBDInfo> list) {
		listAddress = list;
		addressAdapter = new AddressAdapter(listAddress, this);
		addressListView.setAdapter(addressAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// position matches listAddress because showListAddress sets both it and the adapter
			// from the same list.
			ReturnSelect(listAddress.get(position));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the chosen place to the caller as the "SelectAddressBDInfo" extra with RESULT_OK.
	 */
	private void ReturnSelect(SearchAddressBDInfo address) {
		hideKeyInput(txtsearch);
		// The intent only carries the result to setResult; it does not start that activity here.
		Intent it = new Intent(this, SelectShopNewActivity.class);
		it.putExtra("SelectAddressBDInfo", address);
		setResult(Activity.RESULT_OK, it);
		finish();
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			switch (id) {
			case btnbackid:
				hideKeyInput(txtsearch);
				finish();
				break;
			case btnclearid:
				// Clearing the text triggers afterTextChanged, which empties the list, hides the
				// hint and hides this button.
				txtsearch.setText("");
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One row per place: its name, and its address under it.
	 */
	private static class AddressAdapter extends BaseAdapter {
		private List<SearchAddressBDInfo> list;
		private LayoutInflater inflater;

		/**
		 * Stores the given list itself, not a copy, so the adapter shows exactly what listAddress
		 * holds.
		 */
		public AddressAdapter(List<SearchAddressBDInfo> list, Context context) {
			this.list = list;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// A new row is inflated only when there is no view to reuse; its holder is kept in the
			// tag so reused rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.searchaddress_listitem, null);
				holder = new ItemHolder();
				holder.txtName = (TextView) convertView.findViewById(R.id.searchaddress_listitem_name);
				holder.txtDistrict = (TextView) convertView.findViewById(R.id.searchaddress_listitem_district);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			SearchAddressBDInfo address = list.get(position);
			holder.txtName.setText(address.getName());
			holder.txtDistrict.setText(address.getAddress());
			return convertView;
		}

		private static class ItemHolder {
			public TextView txtName;
			public TextView txtDistrict;
		}
	}
}
