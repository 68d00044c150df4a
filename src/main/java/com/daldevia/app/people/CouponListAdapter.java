/*
 * Renders CouponModel rows for either the coupon list or the red-paper list, chosen by the type
 * passed at construction. getView inflates couponlist_item once for each new view, caches its
 * child views in an ItemHolder tag, and fills in title, amount, icon, validity and condition from
 * the item at that position. setSelectItem marks one position with a tag image; the default of -1
 * marks none.
 */
package com.daldevia.app.people;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.model.CouponModel;
import com.daldevia.model.util.CouponType;
import com.daldevia.util.ajax.Ajax;

import java.util.List;

public class CouponListAdapter extends BaseAdapter {
	
	private static final String LOG_TAG = CouponListAdapter.class.getName();
	private Ajax ajax;
	private int selectItem=-1;
	private int type;
	/**
	 * Assigned by reference in the constructor, so changes the owner makes to this list show up
	 * after notifyDataSetChanged.
	 */
	private List<CouponModel> items;
	private LayoutInflater inflater;
	private Context mcontext;

	public CouponListAdapter(List<CouponModel> items, Context context,int type) {
		try {
			this.items = items;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ajax = new Ajax(context);
			mcontext = context;
			// Compared with CouponType.Coupon; any other value renders the row as a red paper.
			this.type=type;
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
	public View getView(int position, View contentView, ViewGroup parent) {
		try {
			ItemHolder holder;

			// A null contentView means there is no recycled row, so the layout is inflated and its
			// views are looked up once; recycled rows reuse the holder stored in their tag.
			if (contentView == null) {
				contentView = inflater.inflate(R.layout.couponlist_item,
						null);
				holder = new ItemHolder();
				holder.imageView = (ImageView) contentView
						.findViewById(R.id.list_coupon_itmeimage);
				holder.txtTitle = (TextView) contentView
						.findViewById(R.id.list_coupon_title);
				holder.txtAmt = (TextView) contentView
						.findViewById(R.id.list_coupon_amt);
				holder.txtredAmt = (TextView) contentView
						.findViewById(R.id.list_redpaper_amt);
				holder.txtValidTime=(TextView) contentView
						.findViewById(R.id.list_coupon_validtime);
				holder.txtCondition=(TextView) contentView
						.findViewById(R.id.list_coupon_condition);
				holder.imagetag=(ImageView) contentView
						.findViewById(R.id.list_coupon_itmetag);
				contentView.setTag(holder);
			} else {
				holder = (ItemHolder) contentView.getTag();
			}

			CouponModel item = items.get(position);
			holder.txtTitle.setText(item.getCouponName());
			// Coupons show the amount in txtAmt with a 元 suffix, so 10 becomes "10元"; red papers
			// show the raw amount in txtredAmt. Each branch also hides the other view so the row
			// shows only one amount.
			if(type==CouponType.Coupon){
				holder.txtAmt.setVisibility(View.VISIBLE);
				holder.txtredAmt.setVisibility(View.GONE);
				holder.txtAmt.setText(String.format("%1$s元", item.getCouponAmt()));
				holder.imageView.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.coupon));
			}else{
				holder.txtredAmt.setVisibility(View.VISIBLE);
				holder.txtAmt.setVisibility(View.GONE);
				holder.txtredAmt.setText(item.getCouponAmt());
				holder.imageView.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.redpaper));
			}
			holder.txtValidTime.setText(String.format("%1$s—%2$s",item.getValidTimeFrom(),item.getValidTimeTo()));
			holder.txtCondition.setText(String.format("%1$s",item.getUseCondition()));
			// Both branches set the marker, because a recycled row may have shown it for a
			// different position.
			if(position==selectItem){
				holder.imagetag.setVisibility(View.VISIBLE);
			}else{
				holder.imagetag.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return contentView;
	}

	public void addItem(CouponModel item) {
		items.add(item);
	}
	public void setSelectItem(int selectItem){
		this.selectItem=selectItem;
	}
	

	private static class ItemHolder {
		 public ImageView imageView;
		 public ImageView imagetag;
		 public TextView txtTitle;
		 public TextView txtAmt;
		 public TextView txtredAmt;
		 public TextView txtValidTime;
		 public TextView txtCondition;
	}
	
	
}
