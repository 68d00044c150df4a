/*
 * Binds each cart entry to a cart_item row, showing its id, name, formatted price, unit, picture,
 * a checkbox and a quantity editor, and passes row actions outward. A checkbox click goes to the
 * registered ICartItemSelect. A quantity edit goes to the registered ICartItemNumChange, whether
 * it comes from the inline editor or from the MyCartEditDialog opened by tapping it. The delete
 * button asks the hosting CartActivity to set the quantity to 0, and tapping the picture opens
 * ItemDetailActivity. Both listeners are set through setters after construction and may stay null.
 */
package com.daldevia.app.main;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.app.item.ItemDetailActivity;
import com.daldevia.model.CartItemInfo;
import com.daldevia.usercontrol.DeleteAdapter;
import com.daldevia.usercontrol.MyCartEdit;
import com.daldevia.usercontrol.MyCartEditDialog;
import com.daldevia.userinterface.ICartItemNumChange;
import com.daldevia.userinterface.ICartItemSelect;
import com.daldevia.userinterface.ICartNumChange;
import com.daldevia.userinterface.ICartNumClick;
import com.daldevia.userinterface.IMyCartEditDialogOK;
import com.daldevia.util.ConvertUtil;
import com.daldevia.util.ajax.Ajax;

import java.util.List;

/**
 * Keeps the caller's list object itself, so addItem and outside changes to that list show up after
 * notifyDataSetChanged.
 */
public class CartAdapter extends DeleteAdapter {
	private static final String LOG_TAG = CartAdapter.class.getName();
	private LayoutInflater inflater;
	private List<CartItemInfo> items;
	private Context mcontext;
	/**
	 * Both stay null until their setters are called; every use checks for null, so events before
	 * then are dropped.
	 */
	private ICartItemNumChange iCartItemNumChange;
	private ICartItemSelect iCartItemSelect;
	private Ajax ajax;

	public CartAdapter(List<CartItemInfo> items, Context c) {
		super();
		try {
			this.items = items;
			inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mcontext = c;
			// One loader per adapter, reused for every row's picture.
			ajax = new Ajax(c);
		} catch (Exception ex) {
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
		// The position serves as the id, so ids shift when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		try {
			ItemHolder holder;
			// A row is inflated only when the list hands over no recycled view; the holder stored
			// in the tag caches the child lookups so recycled rows skip findViewById.
			if (view == null) {
				view = inflater.inflate(R.layout.cart_item, null);
				holder = new ItemHolder();
				holder.txtProductID = (TextView) view.findViewById(R.id.cart_text_pid);
				holder.txtProductName = (TextView) view.findViewById(R.id.cart_text_name);
				holder.txtPrice = (TextView) view.findViewById(R.id.cart_text_price);
				holder.txtUnit = (TextView) view.findViewById(R.id.cart_text_unit);
				holder.imgvProduct = (ImageView) view.findViewById(R.id.cart_img_item);
				holder.chkItem = (CheckBox) view.findViewById(R.id.cart_chk_item);
				holder.etxtNum = (MyCartEdit) view.findViewById(R.id.cart_text_num);
				holder.btnDel = (Button) view.findViewById(R.id.cart_buttondel);

				view.setTag(holder);
			} else {
				holder = (ItemHolder) view.getTag();
			}
			// Rows are recycled, so every value and listener below is set again for the current
			// item, replacing what the view's previous item left.
			final CartItemInfo item = items.get(position);

			holder.txtProductID.setText(String.valueOf(item.getProductID()));
			holder.txtProductName.setText(item.getProductName());
			final double price = ConvertUtil.getPrice(item.getPrice());
			// Two decimals, e.g. a price of 12.5 shows as ￥12.50; the same string is passed on to
			// the quantity dialog.
			final String strPrice = String.format("￥%.2f", price);
			holder.txtPrice.setText(strPrice);
			// E.g. a unit of box becomes /box.
			holder.txtUnit.setText(String.format("/%1$s", String.valueOf(item.getDenominatedUnit())));
			// Ticked only when the cart type id is 1; any other value leaves it unticked.
			holder.chkItem.setChecked(item.getShoppingCartTypeId() == 1 ? true : false);
			holder.etxtNum.setNum(item.getNum());
			holder.etxtNum.setSaleQty(item.getSaleMiniQty(), item.getIncrementQty(), item.getDenominatedUnit());

			// 设置图片
			ajax.LoadImage(holder.imgvProduct, item.getPictureUrl(), false, true);

			// A final copy, so the anonymous listeners below can reach this row's views.
			final ItemHolder holder1 = holder;
			// 选择做哪个商品
			holder.chkItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Reads the state after the click has toggled it, and reports it with the
						// item's id and the number stored on the item.
						final boolean isChecked = holder1.chkItem.isChecked();
						if (iCartItemSelect != null)
							iCartItemSelect.onCartItemSelect(item.getId(), item.getNum(), isChecked);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			// 点击图片，跳转到商品详细页
			holder.imgvProduct.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						toItemDetail(item.getProductSysNo());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			// 设置数量变化事件
			holder.etxtNum.setonCartNumChangeListener(new ICartNumChange() {

				@Override
				public void onCartNumChange(double num) {
					try {
						if (iCartItemNumChange != null)
							iCartItemNumChange.onCartItemNumChange(item.getId(), num);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			});
			holder.etxtNum.setonCartNumClickListener(new ICartNumClick() {
				@Override
				public void onCartNumClick() {
					try {
						MyCartEditDialog dialog=new MyCartEditDialog(mcontext);
						// Captured when the dialog opens; OK updates the row and reports only when
						// the confirmed number differs, e.g. 2 to 3 reports 3, while 2 to 2
						// reports nothing.
						final double oldnum = holder1.etxtNum.getNum();
						dialog.show(oldnum, strPrice, item.getSaleMiniQty(), item.getIncrementQty(), item.getDenominatedUnit(), item.getIsWeight());
						dialog.setonMyCartEditDialogOKListener(new IMyCartEditDialogOK() {
							@Override
							public void onMyCartEditDialogOK(double num) {
								if (oldnum!=num){
									holder1.etxtNum.setNum(num);
									if (iCartItemNumChange != null)
										iCartItemNumChange.onCartItemNumChange(item.getId(), num);
								}

							}
						});
						
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			});
			// 删除
			holder.btnDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Delete sends 0.0 straight to the hosting CartActivity instead of the
					// ICartItemNumChange listener; the context must be a CartActivity or the cast
					// throws and is only printed.
					try {
						((CartActivity) mcontext).itemNumChange(item.getId(), 0.0);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return view;
	}

	/**
	 * Appends to the shared list; the caller must call notifyDataSetChanged for the row to appear.
	 */
	public void addItem(CartItemInfo item) {
		items.add(item);
	}

	/**
	 * 设置内容变化事件
	 * 
	 * @param iNumChange
	 */
	public void setOnCartItemNumChange(ICartItemNumChange iNumChange) {
		this.iCartItemNumChange = iNumChange;
	}

	/**
	 * 设置购物车选中事件
	 * 
	 * @param iSelect
	 */
	public void setOnCartItemSelect(ICartItemSelect iSelect) {
		this.iCartItemSelect = iSelect;
	}

	// 由购物车图片，跳转到商品详细页
	private void toItemDetail(int productSysNo) {
		// Passes the product's system number under ProductSysNo, the same key the favorites screen
		// uses to open ItemDetailActivity.
		Intent intent = new Intent(mcontext, ItemDetailActivity.class);
		intent.putExtra("ProductSysNo", productSysNo);
		mcontext.startActivity(intent);
	}

	/**
	 * Per-row cache of child views, kept in the row's tag.
	 */
	private static class ItemHolder {
		public TextView txtid; // 主键
		public TextView txtProductID; // 商品店内编号
		public TextView txtProductSysNo; // 商品系统编号
		public TextView txtProductName; // 商品名称
		public TextView txtPrice; // 价格
		public TextView txtUnit; // 单位
		public ImageView imgvProduct;// 商品图片
		public CheckBox chkItem; // 购买商品选择
		public Button btnDel; // 删除
		public MyCartEdit etxtNum; // 数量
	}
}
