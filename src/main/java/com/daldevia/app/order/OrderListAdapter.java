/*
 * Adapts a list of orders to a ListView, binding each row's OrderlistItem to its OrderDetailInfo
 * and position and opening OrderDetailActivity with the row's SOSysNo when it is tapped. It keeps
 * the list it is given, not a copy, so addItem also grows the caller's list, and the caller must
 * call notifyDataSetChanged afterwards.
 */
package com.daldevia.app.order;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daldevia.R;
import com.daldevia.model.OrderDetailInfo;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	private final static String LOG_TAG = OrderListAdapter.class.getName();
	private List<OrderDetailInfo> listOrderInfo;
	private LayoutInflater inflater;

	private Context mcontext;

	public OrderListAdapter(List<OrderDetailInfo> listOrderInfo,
			Context context) {
		try {
			this.listOrderInfo = listOrderInfo;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mcontext = context;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getCount() {
		return listOrderInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return listOrderInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		try {
			ItemHolder holder;
			// Inflates only when no recycled view is passed in; a recycled view brings its holder
			// back through its tag.
			if (null == contentView) {
				contentView = inflater.inflate(R.layout.orderlist_item, null);
				holder = new ItemHolder();
				holder.myOrderDetail = (OrderlistItem) contentView
						.findViewById(R.id.orderlist_item_detail);
				contentView.setTag(holder);
			} else {
				holder = (ItemHolder) contentView.getTag();
			}

			OrderDetailInfo orderInfo = listOrderInfo.get(position);
			holder.myOrderDetail.setOrderlistDetail(orderInfo, position);
			// The listener is set again on every bind and reads the SOSysNo from the clicked view,
			// so a recycled row opens the order it currently shows.
			holder.myOrderDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String soSysNo = ((OrderlistItem) v).getSoSysno();
					ToOrderDetail(soSysNo);
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contentView;
	}

	private static class ItemHolder {
		public OrderlistItem myOrderDetail;
	}

	public void addItem(OrderDetailInfo detail) {
		// Does not notify; the caller redraws once after adding a batch.
		listOrderInfo.add(detail);
	}

	// 跳转到订单详情页
	private void ToOrderDetail(String soSysNo) {
		Intent it = new Intent(mcontext, OrderDetailActivity.class);
		it.putExtra("SOSysNo", soSysNo);
		mcontext.startActivity(it);
	}
}
