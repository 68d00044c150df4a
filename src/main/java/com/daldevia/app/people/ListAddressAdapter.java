/*
 * Binds address rows in one of two modes chosen at construction. In select mode each row shows a
 * radio button, checked only at the selectItem position, and the row's delete behaviour is
 * switched off through setUnDelete. Otherwise the delete button is made visible. Edit and delete
 * taps call back into the hosting SelectAddressActivity with the address or its position. Rows are
 * recycled through an ItemHolder stored in each view's tag.
 */
package com.daldevia.app.people;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.model.AddressInfo;
import com.daldevia.usercontrol.DeleteAdapter;
import com.daldevia.usercontrol.ListItemDelete;

import java.util.List;

/**
 * 地址列表主内容适配器
 */
public class ListAddressAdapter extends DeleteAdapter{
	/** 日志记录 */
	private static final String LOG_TAG = ListAddressAdapter.class.getName();
	
	private LayoutInflater inflater;
	private int selectItem=-1;
	private List<AddressInfo> listAddress;
	private Context mcontext;
	private int selectId;
	private boolean isSelect;

	public ListAddressAdapter(List<AddressInfo> listAddress, Context context,int id,boolean select) {
		try {
			this.listAddress = listAddress;
			inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);;
			mcontext=context;
			isSelect=select;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getCount() {
		return listAddress.size();
	}

	@Override
	public Object getItem(int position) {
		return listAddress.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		try {
			ItemHolder holder;
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.select_addresslist_item, null);
			holder = new ItemHolder();
			holder.txtId=(TextView) contentView.findViewById(R.id.addresslist_id);
			holder.txtUserName=(TextView) contentView.findViewById(R.id.addresslist_username);
			holder.txtUserTel=(TextView) contentView.findViewById(R.id.addresslist_txtusertel);
			holder.txtAddress=(TextView) contentView.findViewById(R.id.addresslist_useraddress);
			holder.RadioSelect=(RadioButton) contentView.findViewById(R.id.addresslist_radio);
			holder.btnEdit=(ImageView) contentView.findViewById(R.id.addresslist_btnedit);
			holder.btnDel=(Button) contentView.findViewById(R.id.addresslist_buttondel);
			holder.listItem=(ListItemDelete) contentView.findViewById(R.id.addresslist_item);
			// setUnDelete runs only when a row is first inflated; recycled rows keep it because
			// isSelect is fixed at construction.
			if(isSelect){
				holder.listItem.setUnDelete();
			}
			contentView.setTag(holder);
		} else {
			holder = (ItemHolder) contentView.getTag();
		}

		// Final so the click listeners below can capture the address and position of this binding.
		final AddressInfo address = listAddress.get(position);
		holder.txtId.setText(String.valueOf(address.getSysNo()));
		holder.txtUserName.setText(address.getContact());
		holder.txtUserTel.setText(address.getCellPhone());
		// The area name and street address are joined with no separator between them.
		holder.txtAddress.setText(String.format("%1$s%2$s",address.getAreaName(),address.getAddress()));
		// The delete button is only ever made visible here; in select mode its visibility stays as
		// the layout defines it.
		if(!isSelect){
			holder.btnDel.setVisibility(View.VISIBLE);
		}
		if(isSelect){
			holder.RadioSelect.setVisibility(View.VISIBLE);
		}else{
			holder.RadioSelect.setVisibility(View.GONE);
		}
		// A radio is checked only where selectItem matches the position, and the default of -1
		// checks none; both branches run so a recycled row drops an old check.
		if(position==selectItem){
			holder.RadioSelect.setChecked(true);
		}else{
			holder.RadioSelect.setChecked(false);
		}
		
		// Listeners are replaced on every bind so a recycled row acts on its current address, not
		// the one it first showed.
		holder.btnEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			// The context must be a SelectAddressActivity; with any other host the cast fails and
			// the exception is only logged.
			try {
				((SelectAddressActivity)mcontext).ToEditAddress(address);
			} catch (Exception e) {
				e.printStackTrace();
			}	
			}
		});
		holder.btnDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			// Passes the position captured when this row was bound.
			try {
				((SelectAddressActivity)mcontext).deleteAddress(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		});
		} catch (Exception e) {
		e.printStackTrace();
		}
		
		return contentView;
	}

	// 主界面上所维护的数据集合
	public void addItem(AddressInfo detail) {
		// Appends to the list the caller passed in; the owner must call notifyDataSetChanged for
		// the new row to appear.
		listAddress.add(detail);
	}
	
	public void setSelectItem(int selectItem){
		this.selectItem=selectItem;
	}


	// 内容显示区域var
	private static class ItemHolder {
		public TextView txtId;
		public TextView txtUserName;
		public TextView txtUserTel;
		public TextView txtAddress;
		public RadioButton RadioSelect;
		public ImageView btnEdit;
		public Button btnDel;
		public ListItemDelete listItem;
	}
}
