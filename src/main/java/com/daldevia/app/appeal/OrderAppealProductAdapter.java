/*
 * Binds a list of appeal product entries to rows inflated from order_appeal_productitem. Each row
 * is reused through a view holder kept in the view's tag. getView fills in the product number,
 * name, price and "quantity plus unit", loads the picture through Ajax, and labels the button by
 * appeal status. When built with showbutton true, the button forwards its row position to the
 * hosting OrderAppealActivity; otherwise the button is hidden. addItem appends to the same list
 * object the caller passed in.
 */
package com.daldevia.app.appeal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.model.OrderAppealProductInfo;
import com.daldevia.model.util.OrderAppealStatus;
import com.daldevia.util.ajax.Ajax;

import java.util.List;

public class OrderAppealProductAdapter extends BaseAdapter {

	private static final String LOG_TAG = OrderAppealProductAdapter.class
			.getName();

	private LayoutInflater inflater;
	private List<OrderAppealProductInfo> details;
	private Ajax ajax;
	private Context mcontext;
	private boolean isShowButton;

	/**
	 * When showbutton is true, context must be an OrderAppealActivity, because button clicks cast
	 * it to one. If setup throws, the exception is only printed, and later calls then fail on the
	 * null fields.
	 */
	public OrderAppealProductAdapter(List<OrderAppealProductInfo> list,
			Context context, boolean showbutton) {
		try {
			details = list;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ajax = new Ajax(context);

			mcontext = context;
			isShowButton = showbutton;
		} catch (Exception e) {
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
		// The row id is simply its position in the list.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		try {
			ItemHolder holder;
			// A recycled row already carries its holder in its tag, so findViewById runs only once
			// per inflated row.
			if (view == null) {
				view = inflater.inflate(R.layout.order_appeal_productitem, null);
				holder = new ItemHolder();
				holder.txtSysno = (TextView) view
						.findViewById(R.id.order_appeal_itemsysno);
				holder.txtName = (TextView) view
						.findViewById(R.id.order_appeal_itemname);

				holder.txtPrice = (TextView) view
						.findViewById(R.id.order_appeal_itemprice);
				holder.txtNum = (TextView) view
						.findViewById(R.id.order_appeal_itemnum);

				holder.ItemImage = (ImageView) view
						.findViewById(R.id.order_appeal_itmeimage);
				holder.btnAppeal = (Button) view
						.findViewById(R.id.order_appeal_itemappeal);
				view.setTag(holder);
			} else {
				holder = (ItemHolder) view.getTag();
			}
			OrderAppealProductInfo detail = details.get(position);

			holder.txtSysno.setText(String.valueOf(detail.getProductSysNo()));
			holder.txtName.setText(detail.getProductName());
			holder.txtPrice.setText(detail.getPrice());
			// Joins quantity and unit with no space, e.g. receive number 3 and unit "kg" show as
			// "× 3kg".
			holder.txtNum.setText(String.format("× %1$s%2$s",
					detail.getReceiveNum(), detail.getDenominatedUnit()));
			// 状态为2时，修改按钮名称为“查看详情”
			if (detail.getStatus() == OrderAppealStatus.InAppeal) {
				holder.btnAppeal.setText("查看详情");
			} else {
				holder.btnAppeal.setText("申诉");
			}
			// The listener is set again on every bind, so a recycled row reports its current
			// position rather than the one it was first built for.
			if (isShowButton) {
				holder.btnAppeal.setVisibility(View.VISIBLE);
				holder.btnAppeal.setOnClickListener(new View.OnClickListener() {

					// Hands the position back to the activity, which can look the entry up in its
					// own list.
					@Override
					public void onClick(View v) {
						((OrderAppealActivity) mcontext).buttonClick(position);
					}
				});
			} else {
				holder.btnAppeal.setVisibility(View.GONE);
			}

			ajax.LoadImage(holder.ItemImage, detail.getPictureUrl(), false,
					true);
		} catch (Exception e) {
			// Any failure while binding is only printed, and the row is returned partly filled.
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the list view.
	 */
	public void addItem(OrderAppealProductInfo product) {
		details.add(product);
	}

	private static class ItemHolder {
		public TextView txtSysno;
		public TextView txtName;
		public ImageView ItemImage;
		public TextView txtPrice;

		public TextView txtNum;

		public Button btnAppeal;
	}

}
