/*
 * Lists collected products, one row per product with its id, name, unit, price, image and two
 * buttons. getView builds a row's views once into an ItemHolder kept as the view's tag, then
 * rebinds them on every call. The cart button adds one unit of the row's product through
 * ShoppingCart. The delete button hands the row position to the hosting CollectActivity, so the
 * adapter must be built with that activity as its context.
 */
package com.daldevia.app.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.basic.ShoppingCart;
import com.daldevia.model.ProductInfo;
import com.daldevia.usercontrol.DeleteAdapter;
import com.daldevia.util.ConvertUtil;
import com.daldevia.util.ajax.Ajax;

import java.util.List;

public class ListCollectAdapter extends DeleteAdapter
{
	private List<ProductInfo> items;
	private LayoutInflater inflater;
	private Context mcontext;
	private  Ajax ajax;
	private static final String LOG_TAG = ListCollectAdapter.class.getName();

	/**
	 * The caller's list is kept by reference, so getCount, getItem and addItem all work on that
	 * same list.
	 */
	public ListCollectAdapter(List<ProductInfo> collectItems,Context context)
	{
		try
		{
			items = collectItems;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mcontext = context;
			ajax = new Ajax(mcontext);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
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
				convertView = inflater.inflate(R.layout.list_collect_item, null);
				holder = new ItemHolder();
				holder.txtId = (TextView) convertView.findViewById(R.id.list_collect_itemid);
				holder.txtName = (TextView) convertView.findViewById(R.id.list_collect_itemname);
				holder.txtPrice = (TextView) convertView.findViewById(R.id.list_collect_itemprice);
				holder.txtUnit = (TextView) convertView.findViewById(R.id.list_collect_itemunit);
				holder.ItemImage = (ImageView) convertView.findViewById(R.id.list_collect_itmeimage);
				holder.buttonCart = (Button) convertView.findViewById(R.id.list_collect_button);
                holder.buttonDel=(Button)convertView.findViewById(R.id.list_collect_buttondel);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ItemHolder) convertView.getTag();
			}

			ProductInfo item = items.get(position);
			// Kept final so the cart listener below can capture it.
			final int sysNo = item.getSysNo();
			holder.txtId.setText(String.valueOf(sysNo));
			holder.txtName.setText(item.getProductName());
			holder.txtUnit.setText(item.getDenominatedUnit());
			// Prices at or above this marker mean the product is off the shelf
			if (item.getPrice() >= 99999900)
			{
				holder.txtPrice.setText("已下架");
				holder.txtPrice.setTextColor(mcontext.getResources().getColor(R.color.mygraycolor1));
			}
			else
			{
				// The stored price goes through ConvertUtil before it is shown with two decimals
				// after the yen sign.
				double price = ConvertUtil.getPrice(item.getPrice());
				holder.txtPrice.setText(String.format("￥%.2f", price));
				holder.txtPrice.setTextColor(mcontext.getResources().getColor(R.color.itemdetailprice));
			}
			holder.ItemImage.setTag(item.getPictureUrl());
			ajax.LoadImage(holder.ItemImage,item.getPictureUrl(),false,true);
			// Both listeners are replaced on every bind, so a recycled row acts on this row's
			// sysNo and position rather than on those of the product it showed before.
			holder.buttonCart.setOnClickListener(new View.OnClickListener()
			{
	
				@Override
				public void onClick(View v)
				{
					try
					{
						ShoppingCart shoppingCart = new ShoppingCart();
						// A new ShoppingCart is made on each tap and asked to add a quantity of 1
						// for this product.
						shoppingCart.AddToCart(mcontext, sysNo, 1);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
	
			});
            
            // Passes the position at bind time; a context that is not a CollectActivity throws,
            // and that is only printed.
            holder.buttonDel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        ((CollectActivity)mcontext).cancelCollect(position);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
			
		}
		catch (Exception ex)
		{
			// Any failure while binding is only printed, and the view is returned as far as it was
			// filled.
			ex.printStackTrace();
		}
		return convertView;
	}

	public void addItem(ProductInfo detail)
	{
		// Appends to the list shared with the caller.
		items.add(detail);
	}

	private static class ItemHolder
	{
		public TextView txtId;
		public TextView txtName;
		public TextView txtPrice;
		public TextView txtUnit;
		public ImageView ItemImage;
		public Button buttonCart;
        public Button buttonDel;
	}
}
