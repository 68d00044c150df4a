/*
 * Binds a list of BarInfo to rows inflated from bar_listitem. Each row caches its views in an
 * ItemHolder stored as the row's tag, so a recycled row skips the view lookups. Row images load
 * through one Ajax instance, with getTags() as the image source. The list is held by reference, so
 * addItem changes the caller's list, and the caller has to call notifyDataSetChanged.
 */
package com.daldevia.app.bar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.model.BarInfo;
import com.daldevia.util.ConvertUtil;
import com.daldevia.util.ajax.Ajax;

import java.util.List;

public class BarListAdapter extends BaseAdapter {
	private static final String LOG_TAG = BarListAdapter.class.getName();
	private List<BarInfo> items;
	private LayoutInflater inflater;
	private Ajax ajax;
	private Context mcontext;

	public BarListAdapter(List<BarInfo> items, Context context) {
		try {
			this.items = items;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// One Ajax instance serves the image loads for every row.
			ajax = new Ajax(context);
			mcontext = context;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * The row position doubles as its id, so ids change when items are inserted before a row.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		try {
			ItemHolder holder;

			// A new row gets its holder built and stored as the tag; a recycled row reads the
			// holder back from its tag.
			if (contentView == null) {
				contentView = inflater.inflate(R.layout.bar_listitem, null);
				holder = new ItemHolder();
				holder.txtTitle = (TextView) contentView
						.findViewById(R.id.home_guoba_list_texttitle);
				holder.txtContent = (TextView) contentView
						.findViewById(R.id.home_guoba_list_textcontent);
				holder.txtTime = (TextView) contentView
						.findViewById(R.id.home_guoba_list_texttime);
				holder.txtCount = (TextView) contentView
						.findViewById(R.id.home_guoba_list_textcount);
				holder.ItemImage = (ImageView) contentView
						.findViewById(R.id.home_guoba_list_image);
				contentView.setTag(holder);
			} else {
				holder = (ItemHolder) contentView.getTag();
			}

			BarInfo item = items.get(position);

			holder.txtTitle.setText(item.getTitle());
			holder.txtContent.setText(item.getBody());
			String strDate = ConvertUtil.getDate(item
					.getCreatedTime());
			holder.txtTime.setText(strDate);
			holder.txtCount.setText(String.valueOf(item.getPraiseCount()));
			// The image view's tag holds the same value that LoadImage is given next.
			holder.ItemImage.setTag(item.getTags());

			ajax.LoadImage(holder.ItemImage, item.getTags(), false, true);

		} catch (Exception e) {
			// An exception while binding is printed only, and the partly bound row is still
			// returned.
			e.printStackTrace();
		}

		return contentView;
	}

	/**
	 * Does not notify the list view; callers call notifyDataSetChanged after adding.
	 */
	public void addItem(BarInfo item) {
		items.add(item);
	}

	private static class ItemHolder {
		public TextView txtTitle;
		public TextView txtContent;
		public TextView txtTime;
		public TextView txtCount;
		public ImageView ItemImage;
	}
}
