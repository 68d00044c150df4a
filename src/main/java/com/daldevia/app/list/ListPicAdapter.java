/*
 * Binds each ProductInfo of a caller-owned list to a list_pic_item row: id, name, unit, price,
 * promotion text, sales count, a review-star image clipped by score, a picture loaded through Ajax
 * and a button that adds one unit to the cart. A row's views are inflated only when no view is
 * given for reuse, and their children are cached in an ItemHolder kept as the row's tag. The list
 * is held, not copied, so addItem and outside changes to it both change the rows, and the caller
 * has to notify afterwards.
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
import com.daldevia.basic.ShoppingCart;
import com.daldevia.model.ProductInfo;
import com.daldevia.util.ConvertUtil;
import com.daldevia.util.ajax.Ajax;

import java.util.List;

@SuppressWarnings("deprecation")
public class ListPicAdapter extends BaseAdapter {
	private List<ProductInfo> items;
	private LayoutInflater inflater;
	private Context mcontext;
	private Ajax ajax;
	private boolean bshowTag;
	private static final String LOG_TAG = ListPicAdapter.class.getName();
	
	/**
	 * Caches the child views of one row so a reused row skips the findViewById lookups.
	 */
	private static class ItemHolder{
		public TextView txtId;
		public TextView txtName;
		public ImageView ItemImage;
		public TextView txtPrice;
		public TextView txtUnit;
		public Button buttonCart;
		
		public TextView txtPromotionDesc;
		public TextView txtSalescount;
		public ImageView imgreviewScore;
	}
	

	public ListPicAdapter(List<ProductInfo> items,Context context,boolean bshowTag){
		try{
			this.items = items;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mcontext = context;
			ajax = new Ajax(mcontext);
			this.bshowTag = bshowTag;
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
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
		// The row id is the position, so ids do not follow products when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		try
		{
			ItemHolder holder;
			// A null view means no row to reuse, so the layout is inflated and its holder built.
			if(contentView == null){
				contentView = inflater.inflate(R.layout.list_pic_item, null);
				holder = new ItemHolder();
				// 文字
				holder.txtId = (TextView)contentView.findViewById(R.id.list_pic_itemid);
				holder.txtName = (TextView)contentView.findViewById(R.id.list_pic_itemname);
				holder.txtPrice = (TextView)contentView.findViewById(R.id.list_pic_itemprice);
				holder.txtUnit = (TextView)contentView.findViewById(R.id.list_pic_itemunit);
				// 图片
				holder.ItemImage = (ImageView)contentView.findViewById(R.id.list_pic_itmeimage);
				// 按钮
				holder.buttonCart = (Button)contentView.findViewById(R.id.list_pic_button);
				// 促销和评价
				holder.txtPromotionDesc = (TextView)contentView.findViewById(R.id.list_pic_promotiondesc);
				holder.txtSalescount = (TextView)contentView.findViewById(R.id.list_pic_salescount);
				holder.imgreviewScore = (ImageView)contentView.findViewById(R.id.list_pic_remarkscore);
				

				
				contentView.setTag(holder);
			}else{
				holder = (ItemHolder) contentView.getTag();
			}
			// Any exception while binding is caught and printed, and the row is returned partly
			// filled.
			final ProductInfo item = items.get(position);
			final int sysNo = item.getSysNo();
			holder.txtId.setText(String.valueOf(item.getSysNo()));
			holder.txtName.setText(item.getProductName());
			// 单位信息
			holder.txtUnit.setText(String.format("/%1$s",item.getDenominatedUnit()));
			// 价格
			double price = ConvertUtil.getPrice(item.getPrice());
			// Formats with two decimals, so a price of 12.5 shows as "￥12.50".
			holder.txtPrice.setText(String.format("￥%.2f", price));
			
			// 促销和销量
			holder.txtPromotionDesc.setText(item.getPromotionDesc());
			holder.txtSalescount.setText(item.getSalesCount());
			
			// 评价分值，0-10
			int score = item.getReviewScore() ;
			// A score of 0 shows full width; otherwise the width is star width times score divided
			// by 10, so 100 px at score 7 gives 70 px, with integer division applied after the
			// multiply.
			score = score == 0 ? 10 : score ;
			int imageScoreWidth = (int)mcontext.getResources().getDimension(R.dimen.itemdetail_star_width);
			ViewGroup.LayoutParams imageScoreParams = holder.imgreviewScore.getLayoutParams();
			imageScoreParams.width = imageScoreWidth * score /10;
			holder.imgreviewScore.setLayoutParams(imageScoreParams);
			
			// 主图
			holder.ItemImage.setTag(item.getPictureUrl());
			ajax.LoadImage(holder.ItemImage, item.getPictureUrl(), false, true);
			
			// 购物车点击
			holder.buttonCart.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					try{
						ShoppingCart shoppingCart = new ShoppingCart();
						shoppingCart.AddToCart(mcontext, sysNo, 1);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		
		return contentView;
	}
	
	/**
	 * Appends to the shared list without notifying; the caller calls notifyDataSetChanged.
	 */
	public void addItem(ProductInfo item) {
		items.add(item);
	}
}
