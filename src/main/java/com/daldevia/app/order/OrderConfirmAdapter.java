/*
 * Binds a list of cart items to order confirmation rows that show product number, name, price,
 * quantity with unit and an image. The isReceive flag chooses between received quantity and
 * ordered quantity. Rows are recycled through an ItemHolder stored in each view's tag. The item
 * list is shared by reference with the caller, and addItem appends to it.
 */
package com.daldevia.app.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.model.CartItemInfo;
import com.daldevia.util.ConvertUtil;
import com.daldevia.util.ajax.Ajax;

import java.util.List;

public class OrderConfirmAdapter extends BaseAdapter {
	// 定义Log标签，用于打印日志
	private static final String LOG_TAG = OrderConfirmAdapter.class.getName();
	/**
	 * getCount, getItem and addItem all work on this same list passed in by the caller.
	 */
	private List<CartItemInfo> details;
	private LayoutInflater inflater;
	private Ajax ajax;
	private Context mcontext;
	/**
	 * Fixed at construction: true shows the receive number, false shows the ordered number.
	 */
	private boolean isReceive;
	public OrderConfirmAdapter(List<CartItemInfo> details,Context context,boolean isReceive)
	{
		// A failure here is only printed, and the fields after the failing step stay null.
		try
		{
			this.details = details;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ajax = new Ajax(context);
			mcontext = context;
			this.isReceive =isReceive;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public Object getItem(int position) {
		return details.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		try
		{
			ItemHolder holder;
			// With no recycled row, a new one is inflated and its child views are cached; a
			// recycled row reuses its holder, so every field below is rewritten to avoid stale
			// data.
			if(contentView == null)
			{
				contentView = inflater.inflate(R.layout.order_confirm_item, null);
				holder = new ItemHolder();
				holder.txtSysno = (TextView) contentView.findViewById(R.id.order_confirm_itemsysno);
				holder.txtName = (TextView) contentView.findViewById(R.id.order_confirm_itemname);
				holder.txtPrice = (TextView) contentView.findViewById(R.id.order_confirm_itemprice);
				holder.txtNum = (TextView) contentView.findViewById(R.id.order_confirm_itemnum);
				holder.ItemImage = (ImageView)contentView.findViewById(R.id.order_confirm_itmeimage);
				contentView.setTag(holder);
			}
			else
			{
				holder = (ItemHolder) contentView.getTag();
			}
			
			CartItemInfo detail = details.get(position);		
			holder.txtSysno.setText(String.valueOf(detail.getProductSysNo()));
			holder.txtName.setText(detail.getProductName());
			double price = ConvertUtil.getPrice(detail.getPrice());
			holder.txtPrice.setText(String.format("￥%.2f", price));
			if(isReceive){
				// A quantity of 3 with unit "kg" gives "× 3kg".
				holder.txtNum.setText(String.format("× %1$s%2$s", detail.getReceiveNum(), detail.getDenominatedUnit()));
			}else{
				holder.txtNum.setText(String.format("× %1$s%2$s", detail.getNum(), detail.getDenominatedUnit()));
			}			
			// Reloaded on every bind because a recycled row may still show the previous item's
			// image.
			ajax.LoadImage(holder.ItemImage, detail.getPictureUrl(), false, true);
        } catch (Exception e) {
        	e.printStackTrace();
        }
		return contentView;
	}
	
	private static class ItemHolder
	{
		public TextView txtSysno;
		public TextView txtNum;
		public TextView txtName;
		public TextView txtPrice;
		public ImageView ItemImage;
	}
	
	/**
	 * Appends to the shared list without notifying the view; the caller must call
	 * notifyDataSetChanged for the new row to appear.
	 */
	public void addItem(CartItemInfo detail)
	{
		details.add(detail);
	}
}
