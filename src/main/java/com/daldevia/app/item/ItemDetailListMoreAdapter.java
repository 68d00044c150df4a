/*
 * Groups a flat product list into rows of three cells for a ListView. getCount gives the number of
 * rows, and getView fills each row's cells through one RowEntity per cell, reusing them from the
 * row's tag. Each cell is tagged with its flat product index, and a click passes that index to
 * ToItemDetail on the adapter's context.
 */
package com.daldevia.app.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.model.ProductInfo;
import com.daldevia.util.ConvertUtil;
import com.daldevia.util.ajax.Ajax;

import java.util.List;

public class ItemDetailListMoreAdapter extends BaseAdapter implements
		OnClickListener {

	private static final String LOG_TAG = ItemDetailListMoreAdapter.class
			.getName();
	private List<ProductInfo> Items;
	private LayoutInflater inflater;
	private Ajax ajax;
	private Context mcontext;
	private static final int COLUMN_SIZE = 3;

	public ItemDetailListMoreAdapter(List<ProductInfo> Items, Context context) {
		try {
			this.Items = Items;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ajax = new Ajax(context);
			mcontext = context;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		int nSize = 0;
		if (Items != null)
			nSize = Items.size();
		// Rounds up to whole rows: 7 products give 2 + 1 = 3 rows, 6 give 2, and a null list gives
		// 0.
		return nSize / COLUMN_SIZE + (nSize % COLUMN_SIZE != 0 ? 1 : 0);
	}

	@Override
	public Object getItem(int nPosition) {
		// Indexes the product list directly, so the argument is a product index rather than a row
		// number.
		if (Items != null)
			return Items.get(nPosition);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One RowEntity for each of the three cells in a row.
	 */
	final class ViewHolder {
		RowEntity mEntity1 = new RowEntity();
		RowEntity mEntity2 = new RowEntity();
		RowEntity mEntity3 = new RowEntity();
	}

	final class RowEntity {
		View mContainer;
		ImageView ItemImage;
		TextView txtId;
		TextView txtName;
		TextView txtPrice;

		/**
		 * The click listener is attached once here, when the row is first inflated; later fills
		 * only change the tag it reads.
		 */
		public void Init(View.OnClickListener aListener, View aParent,
				int nContainer, int nTxtId, int nTxtName, int nTxtPrice,
				int nImageId) {
			mContainer = aParent.findViewById(nContainer);
			mContainer.setOnClickListener(aListener);
			ItemImage = (ImageView) aParent.findViewById(nImageId);
			txtId = (TextView) aParent.findViewById(nTxtId);
			txtName = (TextView) aParent.findViewById(nTxtName);
			txtPrice = (TextView) aParent.findViewById(nTxtPrice);
		}

		public void setProperties(ProductInfo aEntity, int nPos) {
			// The index is boxed to an Integer, which onClick casts back.
			mContainer.setTag(nPos); // 设置位置， 用于 OnClick 时找到当前的实体
			txtId.setText(String.valueOf(aEntity.getSysNo()));
			txtName.setText(aEntity.getProductName());
			double price = ConvertUtil.getPrice(aEntity.getPrice());
			txtPrice.setText(String.format("￥%.2f", price));
			ItemImage.setTag(aEntity.getPictureUrl());
			ajax.LoadImage(ItemImage, aEntity.getPictureUrl(), false, true);
		}

	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder pHolder;

		if (view == null) {
			view = inflater.inflate(R.layout.itemdetail_more_griditem, null);
			pHolder = new ViewHolder();
			pHolder.mEntity1.Init(this, view, R.id.itemdetail_gridmore1,
					R.id.itemdetail_gridmore_itemid1,
					R.id.itemdetail_gridmore_itemname1,
					R.id.itemdetail_gridmore_price1,
					R.id.itemdetail_gridmore_itmeimage1);

			pHolder.mEntity2.Init(this, view, R.id.itemdetail_gridmore2,
					R.id.itemdetail_gridmore_itemid2,
					R.id.itemdetail_gridmore_itemname2,
					R.id.itemdetail_gridmore_price2,
					R.id.itemdetail_gridmore_itmeimage2);

			pHolder.mEntity3.Init(this, view, R.id.itemdetail_gridmore3,
					R.id.itemdetail_gridmore_itemid3,
					R.id.itemdetail_gridmore_itemname3,
					R.id.itemdetail_gridmore_price3,
					R.id.itemdetail_gridmore_itmeimage3);
			view.setTag(pHolder);
		} else {
			pHolder = (ViewHolder) view.getTag();
		}
		// Row 2 starts at product 6 and covers 6, 7 and 8; with 7 products only the first cell
		// gets a product.
		int nOffset = COLUMN_SIZE * position;
		int nSize = 0;
		if (Items != null)
			nSize = Items.size();

		// A short last row hides its spare cells, so a recycled row shows none of the products it
		// showed before.
		pHolder.mEntity2.mContainer.setVisibility(nOffset + 1 < nSize ? View.VISIBLE : View.INVISIBLE);
		// INVISIBLE rather than GONE keeps the hidden cells' space, so the first cell keeps its
		// place in the row.
		pHolder.mEntity3.mContainer.setVisibility(nOffset + 2 < nSize ? View.VISIBLE : View.INVISIBLE);
		// The first cell is never hidden; for a row past the data, as with row 0 of an empty list,
		// it keeps whatever it showed before.
		if (Items != null && nOffset < Items.size()) {
			ProductInfo pFirst = Items.get(nOffset);
			pHolder.mEntity1.setProperties(pFirst, nOffset);

			if (nOffset + 1 < nSize) {
				ProductInfo pSecond = Items.get(nOffset + 1);
				pHolder.mEntity2.setProperties(pSecond, nOffset + 1);
			}

			if ((nOffset + 2) < nSize) {
				ProductInfo pThree = Items.get(nOffset + 2);
				pHolder.mEntity3.setProperties(pThree, nOffset + 2);
			}
		}
		return view;

	}

	@Override
	public void onClick(View v) {
		try {
			// The adapter's context is cast to ItemDetailActivity; with any other context the cast
			// fails and the exception is printed.
			int position = (Integer) v.getTag();
			((ItemDetailActivity) mcontext).ToItemDetail(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
