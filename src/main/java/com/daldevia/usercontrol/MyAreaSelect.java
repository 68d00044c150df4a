/*
 * A three-level picker for province, city and district, each with a button that opens its list.
 * SetDefualArea starts it by requesting provinces from the "areaservice" endpoint. Picking a
 * province requests that province's rows, which are split into cities and a cache of districts.
 * Picking a city filters the cached districts locally, with no further request. changeType tells
 * the request builder and the response handler which level is loading. While bFirst is set, each
 * load selects the row matching the default name, so defaults chain province, city, district;
 * getSelectArea returns the chosen district or null.
 */
package com.daldevia.usercontrol;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.model.AreaInfo;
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
 * 省市区选择控件
 */
public class MyAreaSelect extends LinearLayout implements View.OnClickListener{
	/**
	 * Kept as static final constants so onClick can use them as switch case labels.
	 */
	private static final int btnProvinceid = R.id.selectarea_btnprovince;
	private static final int btnCityid = R.id.selectarea_btncity;
	private static final int btnAreaid = R.id.selectarea_btnarea;
	private static final String LOG_TAG = MyAreaSelect.class.getName(); //日志记录
	
	private LayoutInflater inflater;
	private Button btnProvince,btnCity,btnArea;
	private ListView listViewProvince,listViewCity,listViewArea;
	private Context mContext;
	private Gson gson;
	/**
	 * listAllArea holds every district row of the current province; listArea holds only those of
	 * the chosen city.
	 */
	private List<AreaInfo> listProvince,listCity,listAllArea,listArea;
	private AreaSpinnerAdapter provinceAdapter,cityAdapter,areaAdapter;
	/**
	 * Current selections, compared by identity in the item click handlers.
	 */
	private AreaInfo provinceInfo,cityInfo,areaInfo;
	/**
	 * True while the default area string is being applied; cleared at the end of setAreaDefual.
	 */
	private boolean bFirst;
	private String strProvince,strCity,strArea;
	/**
	 * Level of the next request and response: read by getParams and adapterListProvinceAndCity.
	 */
	private int changeType;
	
	public MyAreaSelect(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	public MyAreaSelect(Context context, AttributeSet attrs ){
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	public AreaInfo getSelectArea(){
		return areaInfo;
	}
	
	/**
	 * Expects three names separated by single spaces, e.g. "P C D" gives strProvince "P", strCity
	 * "C", strArea "D". With fewer parts, areas[2] throws and is caught before the request is
	 * sent. Null or empty input skips parsing, and provinces load with no default.
	 */
	public void SetDefualArea(String att){
		try{
			bFirst = true;
			if(att!=null && !att.equals("")){
				String[] areas = att.split(" ");
				strProvince = areas[0];
				strCity = areas[1];
				strArea = areas[2];
			}
			changeType = AreaChangeType.Province;
			getProvinceAndCity();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void initView(){
		try{
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.myareaselect, this);
			gson = new Gson();
			btnProvince = (Button)findViewById(btnProvinceid);
			btnProvince.setOnClickListener(this);
			btnCity = (Button)findViewById(btnCityid);
			btnCity.setOnClickListener(this);
			btnArea = (Button)findViewById(btnAreaid);
			btnArea.setOnClickListener(this);
			listViewProvince = (ListView)findViewById(R.id.selectarea_listprovince);
			listViewCity = (ListView)findViewById(R.id.selectarea_listcity);
			listViewArea = (ListView)findViewById(R.id.selectarea_listarea);
			listViewItemClick();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 列表单击事件
	 */
	private void listViewItemClick(){
		//省份
		listViewProvince.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// Tapping the province already chosen only closes the list, so lower levels
					// are not cleared and reloaded.
					if(provinceInfo == listProvince.get(position)){
						showProvinceList(false);//再次选择的是当前  则隐藏列表
					}else{
						selectProvince(position);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
		//城市
		listViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					if(cityInfo == listCity.get(position)){
						showCityList(false);//再次选择的是当前  则隐藏列表
					}else{
						selectCity(position);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
		//地区
		listViewArea.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					if(areaInfo == listArea.get(position)){
						showAreaList(false);//如果的是当前  则隐藏列表
					}else{
						selectArea(position);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
	}
	
	/**
	 * 选择省份
	 * @param position
	 */
	private void selectProvince(int position){
		// The province is recorded and shown before changeType becomes City, and the request
		// follows the clearing, because getParams and the response handler both key off
		// changeType.
		provinceInfo = listProvince.get(position);
		btnProvince.setText(provinceInfo.getProvinceName());
		provinceAdapter.setSelectItem(position);
		// Redraws the rows so the check image moves to the new position.
		provinceAdapter.notifyDataSetInvalidated();
		showProvinceList(false);
		changeType = AreaChangeType.City;
		clearCity();
		getProvinceAndCity();
	}
	
	/**
	 * 选择城市
	 * @param position
	 */
	private void selectCity(int position){
		cityInfo = listCity.get(position);
		btnCity.setText(cityInfo.getCityName());
		cityAdapter.setSelectItem(position);
		cityAdapter.notifyDataSetInvalidated();
		showCityList(false);
		// No request for districts: adapterListArea filters the listAllArea cache loaded with the
		// cities.
		changeType = AreaChangeType.Area;
		clearArea();
		adapterListArea();
	}
	
	/**
	 * 选择地区
	 * @param position
	 */
	private void selectArea(int position){
		areaInfo = listArea.get(position);
		btnArea.setText(areaInfo.getDistrictName());
		areaAdapter.setSelectItem(position);
		areaAdapter.notifyDataSetInvalidated();
		showAreaList(false);
	}
	
	/**
	 * 清除城市选项
	 */
	private void clearCity(){
		// Replaces the city and district lists with empty ones so old ones do not stay visible.
		listCity = new ArrayList<AreaInfo>();
		cityAdapter = new AreaSpinnerAdapter(listCity,mContext,AreaChangeType.City);
		listViewCity.setAdapter(cityAdapter);
		clearListArea();
		// With both null, the city and district buttons only show a toast until new choices are
		// made.
		cityInfo = null;
		areaInfo = null;
		btnCity.setText(R.string.select_city);
		btnArea.setText(R.string.select_area);
	}
	
	/**
	 * 清除地区选项
	 */
	private void clearArea(){
		// Only the district choice and label are reset; selectCity rebuilds listArea right after.
		areaInfo = null;
		btnArea.setText(R.string.select_area);
	}
	
	/**
	 * 设置控件有效
	 * @param bEnable
	 */
	private void setEnable(boolean bEnable){
		btnProvince.setEnabled(bEnable);
		btnCity.setEnabled(bEnable);
		btnArea.setEnabled(bEnable);
	}
	
	//调用接口
	/**
	 * 接口调用省份和城市
	 */
	private void getProvinceAndCity(){
		// Buttons stay disabled until the callback runs, so no list can be opened while a request
		// is in progress.
		setEnable(false);
		String url = AjaxUrl.getUrl("areaservice");
		Ajax ajax = new Ajax(mContext);
		// The response is delivered to the method named here on the object passed to ExecutJson,
		// so renaming getProvinceAndCityCallback would break the link.
		ajax.callback = "getProvinceAndCityCallback";
		List<AjaxModel> params = new ArrayList<AjaxModel>();
		getParams(params);
		ajax.ExecutJson(url,params, MyAreaSelect.this);
	}
	
	/**
	 * 接口参数
	 * @param params 接口参数
	 */
	private void getParams(List<AjaxModel> params){
		// A province request sends no parameters; a city request sends the chosen province's
		// number.
		if(changeType==AreaChangeType.Province){
			//省份
		}else if(changeType==AreaChangeType.City){
			//城市
			if(provinceInfo!=null)params.add(new AjaxModel("ProvinceSysNo",provinceInfo.getSysNo()));
		}
		if(changeType==AreaChangeType.Area){
			//地区
			if(cityInfo!=null)params.add(new AjaxModel("CitySysNo",cityInfo.getSysNo()));
		}
	}
	
	/**
	 * 调用接口返回省份和城市
	 */
	public void getProvinceAndCityCallback(String url, JSONObject json, AjaxStatus status) {
		// A non-200 status or null body goes to the host activity's ajaxError.
		if (status.getCode() == 200 && json!=null) {
			try{
				ResponseInfo<List<AreaInfo>> reponse = new ResponseInfo<List<AreaInfo>>();
				reponse = gson.fromJson(json.toString(),new TypeToken<ResponseInfo<List<AreaInfo>>>(){}.getType());
	            ResponseStatusInfo responseStatusInfo = reponse.getResponseStatus();
	            List<AreaInfo> listAreaInfo = reponse.getEntity();
	            if(ResponseUtil.checkResponse(responseStatusInfo)){
	            	// A successful but empty result leaves all current lists as they were.
	            	if(listAreaInfo!=null && listAreaInfo.size()>0){
	            		adapterListProvinceAndCity(listAreaInfo);
	            	}
				}else{
					//错误信息请求
					((BaseActivity)mContext).showResponseError(LOG_TAG,responseStatusInfo);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			//接口错误
			((BaseActivity)mContext).ajaxError(LOG_TAG,status);
		}
		// Reached on both the success and the error path, so the buttons come back after each
		// response.
		setEnable(true);
	}
	
	/**
	 * 绑定本地值
	 * @param listAreaInfo 省和城市
	 */
	private void adapterListProvinceAndCity(List<AreaInfo> listAreaInfo){
		try{
			if(changeType==AreaChangeType.Province){
				//省份
				listProvince = listAreaInfo;
				provinceAdapter = new AreaSpinnerAdapter(listProvince,mContext,AreaChangeType.Province);
				listViewProvince.setAdapter(provinceAdapter);
				// A matching default calls selectProvince, which switches changeType to City and
				// sends the next request; the chain continues in the next callback.
				setProvinceDefual();
			}else if(changeType==AreaChangeType.City){
				// else: a default province selected above has already asked for its own cities,
				// so the provinces just loaded are not taken as cities.
				//城市
				listCity = new ArrayList<AreaInfo>();
				listAllArea = new ArrayList<AreaInfo>();
				getCityAndAllArea(listAreaInfo);
				cityAdapter = new AreaSpinnerAdapter(listCity,mContext,AreaChangeType.City);
				listViewCity.setAdapter(cityAdapter);
				// A matching default city calls selectCity, which fills the districts and applies
				// the default district right away.
				setCityDefual();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置默认省份
	 */
	private void setProvinceDefual(){
		if(bFirst){
			if(strProvince!=null && !strProvince.equals("")){
				// The loop does not stop at the first match, so a repeated name selects each match
				// in turn.
				for(int i=0;i<listProvince.size();i++){
					if(listProvince.get(i).getProvinceName().equals(strProvince)){
						selectProvince(i);
					}
				}
			}
		}
	}
	
	/**
	 * 设置默认城市
	 */
	private void setCityDefual(){
		// When no name matches, bFirst stays true, so the next load of that level tries the
		// default again.
		if(bFirst){
			if(strCity!=null && !strCity.equals("")){
				for(int i=0;i<listCity.size();i++){
					if(listCity.get(i).getCityName().equals(strCity)){
						selectCity(i);
					}
				}
			}
		}
	}
	
	/**
	 * 设置默认地区
	 */
	private void setAreaDefual(){
		if(bFirst){
			if(strArea!=null && !strArea.equals("")){
				for(int i=0;i<listArea.size();i++){
					if(listArea.get(i).getDistrictName().equals(strArea)){
						selectArea(i);
					}
				}
			}
		}
		// Cleared whether or not a district matched; this runs only after a city has been
		// selected.
		bFirst = false;
	}
	
	/**
	 * 获取城市和地区
	 * @param listAreaInfo 地区和城市实体
	 */
	private void getCityAndAllArea(List<AreaInfo> listAreaInfo){
		// Rows with a non-blank district name are districts; all others are cities. A row with
		// district "X" goes to listAllArea, and one with null or "  " goes to listCity.
		for(AreaInfo areaInfo : listAreaInfo){
			if(areaInfo.getDistrictName()!=null && !areaInfo.getDistrictName().trim().equals("")){
				listAllArea.add(areaInfo);//地区	
			}else{
				listCity.add(areaInfo);//城市
			}
		}
	}
	
	
	/**
	 * 清空地区列表
	 */
	private void clearListArea(){
		listArea = new ArrayList<AreaInfo>();
		areaAdapter = new AreaSpinnerAdapter(listArea,mContext,AreaChangeType.Area);
		listViewArea.setAdapter(areaAdapter);
	}
	
	/**
	 * 绑定地区列表
	 */
	private void adapterListArea(){
		try{
			listArea = new ArrayList<AreaInfo>();
			getAreas();
			areaAdapter = new AreaSpinnerAdapter(listArea,mContext,AreaChangeType.Area);
			listViewArea.setAdapter(areaAdapter);
			setAreaDefual();//设置默认地区
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取地区列表
	 */
	private void getAreas(){
		// Districts are matched to the chosen city by name, not by number; cityInfo is set by
		// selectCity before this runs.
		for(AreaInfo areaInfo : listAllArea){
			if(areaInfo.getCityName().equals(cityInfo.getCityName())){
				listArea.add(areaInfo);
			}
		}
	}

	@Override
	public void onClick(View v) {
		try{
			switch(v.getId()){
				case btnProvinceid:
					showProvinceList(true);
					break;
				case btnCityid:
					// The city list opens only after a province is chosen; otherwise a toast asks
					// for one.
					if(provinceInfo==null){
						Toast.makeText(mContext, R.string.select_province, Toast.LENGTH_SHORT).show();
					}else{
						showCityList(true);
					}
					break;
				case btnAreaid:
					if(cityInfo==null){
						Toast.makeText(mContext, R.string.select_city, Toast.LENGTH_SHORT).show();
					}else{
						showAreaList(true);
					}
					break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示省份列表
	 * @param bShow
	 */
	private void showProvinceList(boolean bShow){
		// Opening hides every lower button and list. Closing brings the lower buttons back with
		// down arrows but keeps their lists hidden.
		if(bShow){
			listViewProvince.setVisibility(VISIBLE);
			setTitleDrawable(btnProvince,false);//向上箭头
			btnCity.setVisibility(GONE);
			listViewCity.setVisibility(GONE);
			btnArea.setVisibility(GONE);
			listViewArea.setVisibility(GONE);
		}else{
			listViewProvince.setVisibility(GONE);
			setTitleDrawable(btnProvince,true);//向下箭头
			btnCity.setVisibility(VISIBLE);
			setTitleDrawable(btnCity,true);
			btnArea.setVisibility(VISIBLE);
			setTitleDrawable(btnArea,true);
		}
	}
	
	/**
	 * 显示城市列表
	 * @param bShow
	 */
	private void showCityList(boolean bShow){
		// Same pattern one level down: only the district row is hidden or restored.
		if(bShow){
			listViewCity.setVisibility(VISIBLE);
			setTitleDrawable(btnCity,false);//向上箭头
			btnArea.setVisibility(GONE);
			listViewArea.setVisibility(GONE);
		}else{
			listViewCity.setVisibility(GONE);
			setTitleDrawable(btnCity,true);//向下箭头
			btnArea.setVisibility(VISIBLE);
			setTitleDrawable(btnArea,true);
		}
	}
	
	/**
	 * 显示地区列表
	 * @param bShow
	 */
	private void showAreaList(boolean bShow){
		if(bShow){
			listViewArea.setVisibility(VISIBLE);
			setTitleDrawable(btnArea,false);//向上箭头
		}else{
			listViewArea.setVisibility(GONE);
			setTitleDrawable(btnArea,true);//向下箭头
		}
	}
	
	/**
	 * 设置标题图片
	 * @param btn
	 * @param bdown
	 */
	private void setTitleDrawable(Button btn,boolean bdown){
		// Down arrow marks a closed list, up arrow an open one.
		int id = (bdown)?R.drawable.arrowdown : R.drawable.arrowup;
		Drawable img = getResources().getDrawable(id);
        // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the
        // arrow would have empty bounds and not appear.
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        btn.setCompoundDrawables(null, null, img, null);
	}
}
