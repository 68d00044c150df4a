/*
 * Backs the order detail product list. Each row is built from order_product_item and shows the
 * product number, the name, the price with two decimals, the quantity with its unit, and an image
 * loaded through the Ajax helper. The isReceive flag, fixed at construction, picks which quantity
 * every row shows. Row views are cached in an ItemHolder stored as the row's tag, so a recycled
 * row skips the view lookups.
 */
package com.daldevia.app.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.model.CartItemInfo;
import com.daldevia.util.ConvertUtil;
import com.daldevia.util.ajax.Ajax;

import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {
	private static final String LOG_TAG = OrderDetailAdapter.class.getName();
	private List<CartItemInfo> details;
    private LayoutInflater inflater;
    private Ajax ajax;
    private Context mcontext;
    private boolean isReceive;
    private boolean isCanAppeal;
    private String soSysNo;
    

    /**
     * details must not be null, because getCount calls size on it. OrderDetailActivity passes an
     * empty list rather than null.
     */
    public OrderDetailAdapter(List<CartItemInfo> details,Context context,boolean isReceive,boolean isCanAppeal,String soSysNo) {
        try
        {
		this.details = details;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ajax = new Ajax(context);
		mcontext = context;		
		this.isReceive = isReceive;		
		this.isCanAppeal = isCanAppeal;
		this.soSysNo = soSysNo;
        }
        catch(Exception e)
        {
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
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
    	try
        {
		ItemHolder holder;
		// A row is inflated only when no recycled view is passed in. Its holder is then stored as
		// the tag for later reuse.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.order_product_item, null);
			holder = new ItemHolder();
			holder.txtSysno = (TextView) contentView.findViewById(R.id.order_list_itemsysno);
			holder.txtName = (TextView) contentView.findViewById(R.id.order_list_itemname);
			holder.txtPrice = (TextView) contentView.findViewById(R.id.order_list_itemprice);
			holder.txtNum = (TextView) contentView.findViewById(R.id.order_list_itemnum);
			holder.ItemImage = (ImageView) contentView.findViewById(R.id.order_list_itmeimage);
			contentView.setTag(holder);
		} else {
			holder = (ItemHolder) contentView.getTag();
		}

                CartItemInfo detail = details.get(position);
		holder.txtSysno.setText(String.valueOf(detail.getProductSysNo()));
		holder.txtName.setText(detail.getProductName());
		double price = ConvertUtil.getPrice(detail.getPrice());
		holder.txtPrice.setText(String.format("￥%.2f", price));
		// isReceive chooses received over ordered quantity. A received count of 2 with unit "kg"
		// shows as "× 2kg".
		if (isReceive) {
			holder.txtNum.setText(String.format("× %1$s%2$s", detail.getReceiveNum(), detail.getDenominatedUnit()));
		} else {
			holder.txtNum.setText(String.format("× %1$s%2$s", detail.getNum(), detail.getDenominatedUnit()));
		}
		ajax.LoadImage(holder.ItemImage, detail.getPictureUrl(), false, true);

        }
        catch(Exception e)
        {
            // An exception while filling a row is printed, and the view is returned as far as it
            // was filled.
            e.printStackTrace();
        }

        return contentView;
    }

    /**
     * addItem appends to the list held by the adapter but does not notify the list view, so the
     * caller must refresh it.
     */
    public void addItem(CartItemInfo detail){
        details.add(detail);
    }

    private static class ItemHolder {
        public TextView txtSysno,txtName,txtPrice,txtNum;
        public ImageView ItemImage;
        public Button btnAppeal;
    }

    
}
