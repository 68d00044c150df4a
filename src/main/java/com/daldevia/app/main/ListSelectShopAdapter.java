/*
 * Lists stores as rows showing id, name, bracketed address and phone, with no click handling. Row
 * views are built once into an ItemHolder stored as the view's tag and rebound on every getView
 * call. The list passed in is kept by reference and read directly by getCount, getItem and
 * getView, and addItem appends to that same list.
 */
package com.daldevia.app.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.model.Store;

import java.util.List;

public class ListSelectShopAdapter extends BaseAdapter
{
	private List<Store> listStore;
	private LayoutInflater inflater;
	private Context mcontext;
	private static final String LOG_TAG = ListSelectShopAdapter.class.getName();

	public ListSelectShopAdapter(List<Store> selectShopList,Context context)
	{
		try
		{
			listStore = selectShopList;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mcontext = context;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}

	@Override
	public int getCount()
	{
		return listStore.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listStore.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		try
		{
			ItemHolder holder;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.select_shoplist_item, null);
				holder = new ItemHolder();
				holder.txtId = (TextView) convertView.findViewById(R.id.selectshop_list_itemid);
				holder.txtName = (TextView) convertView.findViewById(R.id.selectshop_itemname);
				holder.txtAddress = (TextView) convertView.findViewById(R.id.selectshop_itemaddress);
				holder.txtDistance = (TextView) convertView.findViewById(R.id.selectshop_itemdistance);
				holder.txtPhone = (TextView) convertView.findViewById(R.id.selectshop_itemphone);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ItemHolder) convertView.getTag();
			}

			// The store at this position fills the id, name, address and phone fields.
			Store storeItem = listStore.get(position);
			holder.txtId.setText(String.valueOf(storeItem.getSysNo()));
			holder.txtName.setText(storeItem.getStoreName());
			// For an address A the row shows "(A)".
			holder.txtAddress.setText(String.format("(%1$s)", storeItem.getAddress()));
			holder.txtPhone.setText(storeItem.getTel());
		}
		catch (Exception ex)
		{
			// A failure while binding is only printed, and the view is returned as far as it was
			// filled.
			ex.printStackTrace();
		}
		return convertView;
	}

	public void addItem(Store detail)
	{
		listStore.add(detail);
	}

	private static class ItemHolder
	{
		public TextView txtId;
		public TextView txtName;
		public TextView txtAddress;
		public TextView txtDistance;
		public TextView txtPhone;
	}
}
