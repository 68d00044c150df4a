/*
 * Adapts a list of CategoryInfo objects for an Android list view, with one row per category
 * showing its sysNo and name. getView inflates each row once, keeps its child views in an
 * ItemHolder stored as the row's tag, and rebinds recycled rows from that holder. A check image
 * appears only on the row whose position equals the value last passed to setSelectItem.
 */
package com.daldevia.app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.model.CategoryInfo;

import java.util.List;

public class ListCategoryAdapter extends BaseAdapter {

	private static final String LOG_TAG = ListCategoryAdapter.class.getName();

	private LayoutInflater inflater;
	private List<CategoryInfo> items;
	/**
	 * Index of the checked row; -1 matches no position, so no row shows the check until
	 * setSelectItem is called.
	 */
	private int selectItem = -1;
	
	private static class ItemHolder {
		public TextView txtId;
		public TextView txtName;
		public ImageView ItemImage;
	}

	public ListCategoryAdapter(List<CategoryInfo> items, Context context) {
		try {
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		try {
		
			ItemHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.list_category_item, null);
				holder = new ItemHolder();
				holder.txtId = (TextView) view.findViewById(R.id.list_category_sysno);
				holder.txtName = (TextView) view.findViewById(R.id.list_category_name);
				holder.ItemImage = (ImageView) view.findViewById(R.id.list_category_check);
	
				view.setTag(holder);
			} else {
				holder = (ItemHolder) view.getTag();
			}
	
			CategoryInfo categoryInfo = items.get(position);
			holder.txtId.setText(String.valueOf(categoryInfo.getSysNo()));
			holder.txtName.setText(categoryInfo.getC3Name().toString());
	
			// Visibility is set in both branches because a recycled row may still show the check
			// from another position.
			if (selectItem == position) {
				holder.ItemImage.setVisibility(View.VISIBLE);
			} else {
				holder.ItemImage.setVisibility(View.INVISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Appends to the same list object passed to the constructor, since the adapter keeps that list
	 * by reference.
	 */
	public void addItem(CategoryInfo categoryInfo) {
		items.add(categoryInfo);
	}

	public void setSelectItem(int position) {
		selectItem = position;
	}
}
