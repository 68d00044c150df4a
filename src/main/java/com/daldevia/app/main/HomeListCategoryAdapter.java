/*
 * Shows categories in a list where each row holds three cells, so N categories become N/3 rows,
 * rounded up. getView inflates a row once and binds its three cells through a ViewHolder of three
 * RowEntity objects, reusing them when a view is recycled. Each visible cell is tagged with its
 * category's index in the flat list. A tap on a cell reaches the adapter's onClick, which reads
 * that index and passes it to the hosting HomeActivity, so the adapter must be built with that
 * activity as its context.
 */
package com.daldevia.app.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.model.CategoryInfo;
import com.daldevia.util.ajax.Ajax;

import java.util.List;

public class HomeListCategoryAdapter extends BaseAdapter implements View.OnClickListener
{
	private static final int COLUMN_SIZE=3;
	private LayoutInflater inflater;
	private List<CategoryInfo> categoryItems;
	private Ajax ajax;
	private Context mcontext;
	private static final String LOG_TAG = HomeListCategoryAdapter.class.getName();
	/**
	 * Keeps the caller's list by reference; a failure here is only printed, which leaves the later
	 * fields unset.
	 */
	public HomeListCategoryAdapter(List<CategoryInfo> listitems,Context context) {
		try
		{
			this.categoryItems =listitems;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ajax = new Ajax(context);
			mcontext = context;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// One row per COLUMN_SIZE categories, rounded up
	@Override
	public int getCount() {
		int size=(categoryItems!=null)?categoryItems.size():0;
		// For example, 7 categories give 7/3 = 2 full rows plus 1 row for the remainder of 1, so 3
		// rows.
		return size/COLUMN_SIZE+((size%COLUMN_SIZE!=0)?1:0);
	}

	@Override
	public Object getItem(int position)
	{
		return (categoryItems!=null)?categoryItems.get(position):null;
	}

	@Override
	public long getItemId(int position)
	{
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder pHolder=null;
		if(convertView==null)
		{
			convertView=inflater.inflate(R.layout.home_category_griditem, null);
			pHolder=new ViewHolder();
			// The adapter itself is passed as each cell's click listener, so every cell tap goes
			// through onClick below.
			pHolder.mEntity1.Init(this,convertView, 
					R.id.home_item_grid_layout1, 
					R.id.home_item_grid_textsysno1, 
					R.id.home_item_grid_text11, 
					R.id.home_item_grid_text21,
					R.id.home_item_grid_image1);
			pHolder.mEntity2.Init(this,convertView, 
					R.id.home_item_grid_layout2, 
					R.id.home_item_grid_textsysno2, 
					R.id.home_item_grid_text12, 
					R.id.home_item_grid_text22,
					R.id.home_item_grid_image2);
			pHolder.mEntity3.Init(this,convertView, 
					R.id.home_item_grid_layout3, 
					R.id.home_item_grid_textsysno3, 
					R.id.home_item_grid_text13, 
					R.id.home_item_grid_text23,
					R.id.home_item_grid_image3);
			// The holder is stored as the view's tag so a recycled view skips the lookups in the
			// else branch.
			convertView.setTag(pHolder);
		}
		else
		{
			pHolder=(ViewHolder)convertView.getTag();
		}
		// The row index times three gives the row's first category; with 7 categories, row 2
		// starts at index 6 and binds cell one, then indices 7 and 8 are out of range, so cells
		// two and three are hidden.
		int nOffset=position*COLUMN_SIZE;
		int nListSize=(categoryItems!=null)?categoryItems.size():0;
		if(categoryItems!=null && nOffset<categoryItems.size())
		{
			CategoryInfo pFirst= categoryItems.get(nOffset);
			pHolder.mEntity1.setProperties(pFirst,nOffset);
			// Pre-increment moves to the next column; on a short last row the second and third
			// cells are hidden, so a recycled view shows and opens none of its earlier categories.
			if(++nOffset<nListSize)
			{
				CategoryInfo pSecond= categoryItems.get(nOffset);
				pHolder.mEntity2.setProperties(pSecond,nOffset);
			}
			else
			{
				pHolder.mEntity2.mContainer.setVisibility(View.INVISIBLE);
			}
			if(++nOffset<nListSize)
			{
				CategoryInfo pThree= categoryItems.get(nOffset);
				pHolder.mEntity3.setProperties(pThree,nOffset);
			}
			else
			{
				pHolder.mEntity3.mContainer.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
	final class ViewHolder
	{
		public ViewHolder(){}
		RowEntity mEntity1=new RowEntity();
		RowEntity mEntity2=new RowEntity();
		RowEntity mEntity3=new RowEntity();
	}
	final class RowEntity
	{
		View mContainer;
		TextView txtSysno;
		TextView txtName;
		TextView txtCount;
		ImageView ItemImage;
		public void Init(View.OnClickListener aListener,View aParent,
				int nContainer,int sysno,int name,int count,int img)
		{
			mContainer=aParent.findViewById(nContainer);
			// Registering the listener on the container makes the whole cell, not just its text,
			// respond to taps.
			mContainer.setOnClickListener(aListener);
			txtSysno=(TextView)aParent.findViewById(sysno);
			txtName=(TextView)aParent.findViewById(name);
			txtCount=(TextView)aParent.findViewById(count);
			ItemImage=(ImageView)aParent.findViewById(img);
		}

		public void setProperties(CategoryInfo item,int nPos)
		{
			// The flat-list index stored here is what onClick reads back to find the tapped
			// category.
			mContainer.setTag(nPos);
			// Undoes any earlier hiding, because a recycled row may have had this cell set
			// invisible on a short last row.
			mContainer.setVisibility(View.VISIBLE);
			txtSysno.setText(String.valueOf(item.getSysNo()));
			txtName.setText(item.getC3Name());
			txtCount.setText(String.format("%1$s种", item.getProductCount()));
			txtName.setTextColor(mcontext.getResources().getColor(getTextNameColor(nPos)));
			// The image view is tagged with its picture URL before Ajax is asked to load that
			// picture into it.
			ItemImage.setTag(item.getPictureUrl());
			ajax.LoadImage(ItemImage, item.getPictureUrl(), false, true);
			// Moves the count to the top of its parent's drawing order so it is drawn over its
			// siblings.
			txtCount.bringToFront();
		}
		// Cycles through six name colours by item position
		private int getTextNameColor(int nPos)
		{
			// A negative position leaves the default first colour; position 7 gives 7 % 6 = 1, the
			// second colour.
			int nVal=nPos%6;
			int colorRid=R.color.homeitemcolor0;
			switch(nVal)
			{
			case 0:
				colorRid= R.color.homeitemcolor0;
				break;
			case 1:
				colorRid= R.color.homeitemcolor1;
				break;
			case 2:
				colorRid= R.color.homeitemcolor2;
				break;
			case 3:
				colorRid= R.color.homeitemcolor3;
				break;
			case 4:
				colorRid= R.color.homeitemcolor4;
				break;
			case 5:
				colorRid= R.color.homeitemcolor5;
				break;
			}
			return colorRid;
		}
	}
	@Override
	public void onClick(View v) {
		try
		{
			// The tag is the index set in setProperties; a missing tag or a context that is not a
			// HomeActivity throws, and that is only printed.
			int nPos = (Integer) v.getTag();
			((HomeActivity) mcontext).ToListItem(nPos);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
}
