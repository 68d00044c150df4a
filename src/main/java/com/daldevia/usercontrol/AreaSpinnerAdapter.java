/*
 * Adapts a list of AreaInfo rows for a list view, showing each row's number and one name field
 * picked by the change type given at construction. The same AreaInfo can therefore appear as a
 * province, a city or a district name. Rows are recycled through a holder stored in the view tag.
 * One selected position shows a check image; setSelectItem only records it, so the caller must
 * refresh the list afterwards.
 */
package com.daldevia.usercontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.model.AreaInfo;

import java.util.List;

public class AreaSpinnerAdapter extends BaseAdapter{
	private static final String LOG_TAG = AreaSpinnerAdapter.class.getName(); //日志记录
	
	private LayoutInflater inflater;
	private Context mcontext;
	private List<AreaInfo> listAreaInfo;
	/**
	 * -1 matches no position, so every check image starts invisible.
	 */
	private int selectItem=-1;
	private int mChangeType;
	
	public AreaSpinnerAdapter(List<AreaInfo> list,Context context,int ChangeType){
		try{
			// The caller's list is kept by reference, so addItem and outside changes to it show up
			// here.
			this.listAreaInfo = list;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mcontext = context;
			mChangeType = ChangeType;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return listAreaInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return listAreaInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try{
			ItemHolder item;
			if (view == null) {
				// Holder lookups run only when a row is first inflated; recycled rows reuse the
				// holder from the tag.
				view = inflater.inflate(R.layout.spinner_area_item, null);
				item = new ItemHolder();
				item.txtSysNo = (TextView) view.findViewById(R.id.spinnerarea_sysno);
				item.txtName = (TextView) view.findViewById(R.id.spinnerarea_name);
				item.selectImage = (ImageView)view.findViewById(R.id.spinnerarea_check);
				view.setTag(item);
			} else {
				item = (ItemHolder) view.getTag();
			}
			AreaInfo areaInfo = listAreaInfo.get(position);
			item.txtSysNo.setText(String.valueOf(areaInfo.getSysNo()));
			// At most one of these three checks matches; with any other type the name keeps
			// whatever a recycled row last showed.
			if(mChangeType==AreaChangeType.Province)item.txtName.setText(areaInfo.getProvinceName());
			if(mChangeType==AreaChangeType.City)item.txtName.setText(areaInfo.getCityName());
			if(mChangeType==AreaChangeType.Area)item.txtName.setText(areaInfo.getDistrictName());
			// Visibility is set both ways because a recycled row may still show the check from an
			// earlier position.
			if(position == selectItem){
				item.selectImage.setVisibility(View.VISIBLE);
			}else{
				item.selectImage.setVisibility(View.INVISIBLE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return view;
	}
	
	/**
	 * Appends to the shared list without notifying, so the caller must refresh the view.
	 */
	public void addItem(AreaInfo areaInfo){
		listAreaInfo.add(areaInfo);
	}
	
	public void setSelectItem(int sel){
		selectItem = sel;
	}
	
	private static class ItemHolder {
		public TextView txtSysNo;  //系统编号
		public TextView txtName;//名称 
		public ImageView selectImage;//选择
	}
}
