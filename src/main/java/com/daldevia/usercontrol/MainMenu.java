/*
 * Builds a menu from MenuItemModel entries: initMenuItem creates one MainMenuItem per model, gives
 * each an equal layout weight and makes this class their click listener. menuId holds the id of
 * the highlighted item. A click on another item moves the highlight to the item with that id and
 * then notifies the registered IMenuClick; a click on the current item does nothing. Only the
 * two-argument constructor inflates the layout and finds the container that initMenuItem adds
 * items to.
 */
package com.daldevia.usercontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.daldevia.R;
import com.daldevia.userinterface.IMenuClick;

import java.util.ArrayList;
import java.util.List;

public class MainMenu extends LinearLayout implements View.OnClickListener{
	private static final String LOG_TAG = MainMenu.class.getName(); //日志记录
	
	private List<MainMenuItem> listMenuItem;
	private LinearLayout layoutmenu;
	private int menuId;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Stays null until setonMenuClick is called; selection still changes, but nobody is told.
	 */
	IMenuClick iMenuClick = null;
	
	public MainMenu(Context context) {
		super(context);
		mContext = context;
	}
	
	public MainMenu(Context context, AttributeSet attrs ){
		super(context, attrs);
		try{
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.main_menu, this);
			mContext = context;
			layoutmenu = (LinearLayout)findViewById(R.id.mainmenu_layout);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化菜单项
	 */
	public void initMenuItem(List<MenuItemModel> listItem){
		try{
			listMenuItem = new ArrayList<MainMenuItem>();
			for(MenuItemModel itemModel : listItem){
				MainMenuItem item = new MainMenuItem(mContext);
				item.initItem(itemModel);
				// Weight 1 on every item makes them share the space equally.
				item.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,1));
				item.setOnClickListener(this);
				layoutmenu.addView(item);
				listMenuItem.add(item);
			}
			// The first item starts highlighted and sets menuId; an empty list throws here, is
			// caught, and leaves menuId as it was.
			listMenuItem.get(0).setItemSelected(true);
			menuId = listMenuItem.get(0).getItemid();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try{
			// The cast holds because initMenuItem attaches this listener only to MainMenuItem
			// views.
			int itemId = ((MainMenuItem)v).getItemid();
			// Re-clicking the current item is ignored so the listener fires only on a real change.
			if(menuId!=itemId){
				menuId = itemId;
				// Items are matched by id, so two items with the same id would both be
				// highlighted.
				for(MainMenuItem item : listMenuItem){
					if(itemId == item.getItemid()){
						item.setItemSelected(true);
					}else{
						item.setItemSelected(false);
					}
				}
				// The listener gets no argument; it reads getMenuId to learn which item is now
				// selected.
				if(iMenuClick!=null)iMenuClick.onMenuClick();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public int getMenuId(){
		return menuId;
	}
	
	public void setonMenuClick(IMenuClick iClick){
		iMenuClick = iClick;
	}
}
