/*
 * Adapts a flat product list to one row per product, filling id, name and price into the first
 * cell of the same three-cell row layout the list adapter uses. Rows are recycled through a tag
 * holder, and any error while filling a row is printed.
 */
package com.daldevia.app.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.model.ProductInfo;
import com.daldevia.util.ConvertUtil;
import com.daldevia.util.ajax.Ajax;

import java.util.List;

public class ItemDetailGridMoreAdapter extends BaseAdapter {

	private static final String LOG_TAG=ItemDetailGridMoreAdapter.class.getName();	
	private LayoutInflater inflater;
    private Ajax ajax;	
    private List<ProductInfo> products;
    private Context mcontext;
    public ItemDetailGridMoreAdapter(List<ProductInfo> products,
			Context context) {
		try{
			// The list is kept, not copied, so addItem appends to the caller's list.
			this.products=products;
	        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ajax = new Ajax(context);
			mcontext=context;
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
    	try{
	        ItemHolder holder;
	        // The holder's views are those of the row's first cell.
	        if (view == null) {
	            view = inflater.inflate (R.layout.itemdetail_more_griditem, null);
	            holder = new ItemHolder();	            
	            holder.ItemImage = (ImageView) view.findViewById(R.id.itemdetail_gridmore_itmeimage1);
	            holder.txtId = (TextView) view.findViewById(R.id.itemdetail_gridmore_itemid1);
	            holder.txtName = (TextView) view.findViewById(R.id.itemdetail_gridmore_itemname1);
	            holder.txtPrice = (TextView) view.findViewById(R.id.itemdetail_gridmore_price1);
	            view.setTag(holder);
	        } else {
	            holder = (ItemHolder) view.getTag();
	        }
	        ProductInfo item = products.get(position);
	        holder.txtId.setText(String.valueOf(item.getSysNo()));
	        holder.txtName.setText(item.getProductName());
	        double price=ConvertUtil.getPrice(item.getPrice());
	        // Price is shown with two decimals, e.g. 3 gives "￥3.00"; an exception leaves the row
	        // partly filled and it is still returned.
	        holder.txtPrice.setText(String.format("￥%.2f", price));
    	}catch (Exception e) {
			e.printStackTrace();
		}
        return view;
    }

    
    /**
     * The list is changed without notifyDataSetChanged, so the caller must notify for the list to
     * show the new item.
     */
    public void addItem(ProductInfo item) {
    	products.add(item);
    }

    /**
     * Caches the cell views on the row's tag so a recycled row skips findViewById.
     */
    private static class ItemHolder {

        public ImageView ItemImage;
        public TextView txtId;
        public TextView txtName;
        public TextView txtPrice;

    }
}
