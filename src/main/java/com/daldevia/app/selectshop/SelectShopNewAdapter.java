/*
 * Turns a list of Store objects into rows that show the name, address, distance text and two
 * optional tags. Recycled rows are reused through a holder kept in each view's tag. The list is
 * held by reference, not copied, so getCount and getItem follow later changes to it, including
 * those made by addItem.
 */
package com.daldevia.app.selectshop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.model.Store;

import java.util.List;

public class SelectShopNewAdapter extends BaseAdapter {
	
	private static final String LOG_TAG=SelectShopNewAdapter.class.getName();
	
	private List<Store> listStore;
	private LayoutInflater inflater;
	private Context mcontext;
	
	/**
	 * Stores the caller's list itself and gets the inflater from the given context.
	 */
	public SelectShopNewAdapter(List<Store> list, Context context){
		try {
			listStore=list;
			inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mcontext=context;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int getCount() {
		return listStore.size();
	}

	@Override
	public Object getItem(int position) {
		return listStore.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they change whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		try {
			ItemHolder holder=null;
			
			if(convertview==null){
				convertview=inflater.inflate(R.layout.selectshopnew_listitem, null);
				
				holder=new ItemHolder();
				holder.txtName=convertview.findViewById(R.id.selectshop_listitem_name);
				holder.txtAddress=convertview.findViewById(R.id.selectshop_listitem_address);
				holder.txtDistance=convertview.findViewById(R.id.selectshop_listitem_distance);
				
				holder.txtStoreTag=convertview.findViewById(R.id.selectshop_listitem_storetag);
				holder.txtDeliveryTag=convertview.findViewById(R.id.selectshop_listitem_deliverytag);
				convertview.setTag(holder);
			}else{
				holder=(ItemHolder)convertview.getTag();
			}
			
			Store store=listStore.get(position);
			holder.txtName.setText(store.getStoreName());
			holder.txtAddress.setText(store.getAddress());
			holder.txtDistance.setText(store.getDistanceDesc());
			
			if(store.getStoreTag()!=null && store.getStoreTag().length()>0){
				holder.txtStoreTag.setText(store.getStoreTag());
				holder.txtStoreTag.setVisibility(View.VISIBLE);
			}else{
				holder.txtStoreTag.setVisibility(View.GONE);
			}

			if(store.getDiliveryTag()!=null && store.getDiliveryTag().length()>0){
				holder.txtDeliveryTag.setText(store.getDiliveryTag());
				holder.txtDeliveryTag.setVisibility(View.VISIBLE);
			}else{
				holder.txtDeliveryTag.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertview;
	}
	
	/**
	 * Appends to the shared list. The ListView shows the new item only after notifyDataSetChanged
	 * is called.
	 */
	public void addItem(Store detail){
		listStore.add(detail);
	}
	
	/**
	 * Caches the row's views so findViewById runs once per inflated row.
	 */
	private static class ItemHolder{
		public TextView txtName;
		public TextView txtAddress;
		public TextView txtDistance;
		public TextView txtStoreTag;
		public TextView txtDeliveryTag;
	}

}
