/*
 * Lays out a list of products as a two-column grid inside a list view, with two product cells in
 * each row. getCount turns the product count into a row count, and getView maps row p to products
 * 2p and 2p+1, binding each one through a RowEntity held in the row's ViewHolder tag. Tapping a
 * cell reads the product index from the cell's tag and opens that product's detail through the
 * context, which must be a BaseActivity. Each cell's cart button adds one unit of its product to a
 * ShoppingCart.
 */
package com.daldevia.app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.basic.ShoppingCart;
import com.daldevia.model.ProductInfo;
import com.daldevia.util.ConvertUtil;
import com.daldevia.util.ajax.Ajax;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListGridAdapter extends BaseAdapter implements View.OnClickListener {

	private static final String LOG_TAG = ListGridAdapter.class.getName();
	
	private static final int COLUMN_SIZE = 2; // 列数
	private List<ProductInfo> items;
	private LayoutInflater inflater;
	private Ajax ajax;
	private Context mcontext;
	private boolean bshowTag;
	private static Map<ProductInfo, View> mapList = new HashMap<ProductInfo, View>();

	public ListGridAdapter(List<ProductInfo> items, Context context, boolean showTag) {
		try {
			this.items = items;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.ajax = new Ajax(context);
			mcontext = context;
			bshowTag = showTag;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 行数
	 */
	@Override
	public int getCount() {
		int nSize = items != null ? items.size() : 0;
		// Rounds up so an odd last product still gets a row: 5 products give 5/2 = 2 plus 1, so 3
		// rows, and a null list gives 0.
		return nSize / COLUMN_SIZE + (nSize % COLUMN_SIZE != 0 ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder pHolder;
		// 重复利用view
		if (view == null) {
			view = inflater.inflate(R.layout.list_grid_item, null);
			pHolder = new ViewHolder();
			// 设定第一个和第二个
			pHolder.mEntity1.Init(this, view, R.id.tuijian_layout1, R.id.tuijian_grid_itemid1,
					R.id.tuijian_grid_itemname1, R.id.tuijian_grid_itemprice1, R.id.tuijian_grid_itemunit1,
					R.id.tuijian_grid_itmeimage1, R.id.tuijian_grid_button1);

			pHolder.mEntity2.Init(this, view, R.id.tuijian_layout2, R.id.tuijian_grid_itemid2,
					R.id.tuijian_grid_itemname2, R.id.tuijian_grid_itemprice2, R.id.tuijian_grid_itemunit2,
					R.id.tuijian_grid_itmeimage2, R.id.tuijian_grid_button2);
			view.setTag(pHolder);
		} else {
			pHolder = (ViewHolder) view.getTag();
		}

		/*
		 * 确定真实的数据下标：position*COLUMN_SIZE+COLUMN_INDEX
		 */
		final int nOffset = position * COLUMN_SIZE;
		final int nCount = (items != null) ? items.size() : 0;
		// True when this row has a second product; with 5 products, row 2 has offset 4, and 4+1 <
		// 5 fails, so the second cell is hidden.
		final boolean bLastVisible = (nOffset + 1) < nCount;

		final View pContainer = pHolder.mEntity2.mContainer;

		// 设置Visible或Invisible
		pContainer.setVisibility(bLastVisible ? View.VISIBLE : View.INVISIBLE);
		// Making the hidden cell unclickable stops taps on it from reaching onClick with the index
		// tag left over from an earlier binding.
		pContainer.setClickable(bLastVisible);
		
		// 确定数据目标。如果数据总量小于真实的数据下标，则不显示。
		if (items != null && nOffset < items.size()) {
			ProductInfo pFirst = items.get(nOffset);
			pHolder.mEntity1.setProperties(pFirst, nOffset);
			
			// 只有第二个可能不见了
			int nNext = nOffset + 1;
			if (nNext < nCount) {
				ProductInfo pSecond = items.get(nNext);
				pHolder.mEntity2.setProperties(pSecond, nNext);
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		try {
			// The tag is the flat product index set by setProperties, not the row position; a
			// context that is not a BaseActivity throws here, and the exception is only printed.
			int position = (Integer) v.getTag();
			int ProductSysNo = items.get(position).getSysNo();
			((BaseActivity)mcontext).ToItemDetail(ProductSysNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addItem(ProductInfo productInfo) {
		items.add(productInfo);
	}

	/**
	 * 每一行的实体
	 */
	final class RowEntity {

		public View mContainer;
		public TextView txtId;
		public TextView txtName;
		public TextView txtPrice;
		public TextView txtUnit;
		public ImageView ItemImage;
		Button buttonCart;

		public void Init(View.OnClickListener aListener, View aParent, int nContainer, int id,
				int name, int price, int unit, int img, int btn) {
			mContainer = aParent.findViewById(nContainer);
			// All cell containers share the adapter as their click listener, and the tapped
			// product is told apart only by the index in the container's tag.
			mContainer.setOnClickListener(aListener);
			txtId = (TextView) aParent.findViewById(id);
			txtName = (TextView) aParent.findViewById(name);
			txtPrice = (TextView) aParent.findViewById(price);
			txtUnit = (TextView) aParent.findViewById(unit);
			ItemImage = (ImageView) aParent.findViewById(img);
			buttonCart = (Button) aParent.findViewById(btn);
		}

		public void setProperties(ProductInfo aInfo, int nPos) {
			mContainer.setTag(nPos);
			final int sysNo = aInfo.getSysNo();
			txtId.setText(String.valueOf(sysNo));
			txtName.setText(aInfo.getProductName());
			// The unit gets a leading slash and the converted price is shown to two decimals, so a
			// unit of box shows as /box and a converted price of 12.5 shows as ￥12.50.
			txtUnit.setText(String.format("/%1$s", aInfo.getDenominatedUnit()));
			double price = ConvertUtil.getPrice(aInfo.getPrice());
			txtPrice.setText(String.format("￥%.2f", price));
			ItemImage.setTag(aInfo.getPictureUrl());
			ajax.LoadImage(ItemImage, aInfo.getPictureUrl(), false, true);
			// Each bind sets a new listener that replaces the one from any earlier product, and it
			// captures this product's sysNo so a recycled button adds the product now shown.
			buttonCart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						ShoppingCart cart = new ShoppingCart();
						cart.AddToCart(mcontext, sysNo, 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 管理两个实体
	 */
	final class ViewHolder {
		/**
		 * Two cells per row to match COLUMN_SIZE; mEntity2 is the cell hidden when a row has only
		 * one product.
		 */
		RowEntity mEntity1 = new RowEntity();
		RowEntity mEntity2 = new RowEntity();
	}
}
