/*
 * One menu entry: an inflated image and text pair whose look switches between a normal and a
 * selected set of resources. initItem shows the normal state and copies the id, image ids and
 * color ids from a MenuItemModel into fields. setItemSelected then picks between the stored pairs,
 * so initItem must run first. Both constructors inflate the same layout through initView, so
 * either can be used.
 */
package com.daldevia.usercontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldevia.R;

public class MainMenuItem extends LinearLayout {
	private static final String LOG_TAG = MainMenuItem.class.getName(); //日志记录
	
	private LayoutInflater inflater;
	
	private ImageView itemImageView;
	
	private TextView itemTextView;
	
	private int itemId;
	/**
	 * These hold resource ids, not resolved values; colors are looked up through getResources each
	 * time they are applied.
	 */
	private int image;
	private int selectedImage;
	private int textColor;
	private int selectedTextColor;
	
	public MainMenuItem(Context context) {
		super(context);
		initView(context);
	}
	
	@SuppressLint("ServiceCast")
    public MainMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context){
		try{
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating into this makes the layout's views children of the item, so the
			// findViewById calls below find them.
			inflater.inflate(R.layout.main_menu_item, this);
			
			itemImageView = (ImageView)findViewById(R.id.mainmenu_image);
			itemTextView = (TextView)findViewById(R.id.mainmenu_text);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void initItem(MenuItemModel itemModel){
		try{
			itemTextView.setText(itemModel.getText());
			itemImageView.setImageResource(itemModel.getImage());
			// The model's text color is a color resource id, turned into an actual color here.
			itemTextView.setTextColor(getResources().getColor(itemModel.getTextColor()));
			itemId = itemModel.getId();
			image = itemModel.getImage();
			selectedImage = itemModel.getSelectedImage();
			textColor = itemModel.getTextColor();
			selectedTextColor = itemModel.getSelectedTextColor();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setItemSelected(boolean bselected){
		itemImageView.setImageResource((bselected)?selectedImage:image);
		itemTextView.setTextColor((bselected)?getResources().getColor(selectedTextColor):getResources().getColor(textColor));
	}
	
	public int getItemid(){
		return itemId;
	}
}
