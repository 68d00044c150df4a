/*
 * Shows a product's name above a swipeable gallery of its images, with a row of dot indicators
 * that tracks and selects the page. The attribute constructor inflates the layout and wires the
 * share and collect buttons to the hosting ItemDetailActivity. setShowView must then be called: it
 * builds one ImageView per path, hands them to ViewPagerAdapter and, on Honeycomb or later,
 * creates one dot per path. Page swipes, dot clicks and handler messages all go through setCurDot,
 * which moves the single disabled "selected" dot and updates currentIndex. close detaches the
 * pages and recycles the page and dot bitmaps.
 */
package com.daldevia.app.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daldevia.R;
import com.daldevia.model.ProductInfo;
import com.daldevia.util.DriverInfoManager;
import com.daldevia.util.ajax.Ajax;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class ItemDetailShow extends LinearLayout implements View.OnClickListener,ViewPager.OnPageChangeListener{
	
	private static final String LOG_TAG = ItemDetailShow.class.getName();

	private Context mContext;
	
	private Gson gson;
	private LayoutInflater inflater;

	private Ajax ajax;
	
	private ViewPager viewPager;
	private ViewPagerAdapter vpAdapter;
	private List<View> views;
	
	private TextView txtName;//商品名称
	public Button btnCollect;//是否收藏
	private Button btnShare;//分享
	
	//定义指示器    
    private ImageView[] dots ;  
    //记录当前选中位置    
    private int currentIndex;  	
	
	/**
	 * Image URLs in page order; its size bounds every page index, dot count and modulo in this
	 * class.
	 */
	private List<String> Paths;
	private ProductInfo product;
	private boolean isCollect;
	
	private String productDesc;
	
	public ItemDetailShow(Context context) {
		super(context);
        mContext=context;
	}

	/**
	 * Inflation failures are caught and printed, so a broken layout leaves the view with null
	 * fields instead of failing construction.
	 */
	public ItemDetailShow(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			this.mContext = context;
	        initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initView() {

        gson = new Gson();
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.itemdetail_showpage, this);
        ajax = new Ajax(mContext);
        
        viewPager = (ViewPager)findViewById(R.id.item_detail_viewpage);
        
        txtName=(TextView) findViewById(R.id.item_detail_viewpage_name);
        initButton();
	}
	
	/**
	 * Dots are built only on Honeycomb or later because initDots calls View.setLeft, which exists
	 * from API 11.
	 */
	public void setShowView(ProductInfo productInfo,List<String> listurl,boolean isCollectItem,String productDesc) {
		
		try {
			this.Paths=listurl;
			this.product=productInfo;
			this.productDesc=productDesc;
			
			showView();      
	        if (DriverInfoManager.getSDKVersionNumber() >= Build.VERSION_CODES.HONEYCOMB) {
				initDots();     
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Detaches all pages, then clears and recycles each page's and dot's bitmap; the fields end up
	 * null, so this instance cannot be shown again afterwards.
	 */
	public void close(){
		try {
			viewPager.removeAllViews();
			viewPager=null;
			for (View view : views) {
				ImageView iv=(ImageView) view;
				clearImage(iv);
			}
			views=null;
			for(int i=0;i<dots.length;i++)
				clearImage(dots[i]);
			dots=null;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Skips non-bitmap drawables and bitmaps that are missing or already recycled; otherwise it
	 * unsets the image and clears the callback before recycling, so the view no longer points at
	 * the freed bitmap.
	 */
	private void clearImage(ImageView iv) {
		Drawable drawable = iv.getDrawable();
		if (drawable != null && drawable instanceof BitmapDrawable) {
			BitmapDrawable bd =  (BitmapDrawable) drawable;
			if(bd == null || bd.getBitmap() == null || bd.getBitmap().isRecycled()){
				return;
			}
			iv.setImageDrawable(null);
			bd.setCallback(null);
			if(!bd.getBitmap().isRecycled()){
				bd.getBitmap().recycle();	
			}
		}
	}
	
	/**
	 * Both listeners cast the context to ItemDetailActivity, so a click throws ClassCastException
	 * when the view is hosted anywhere else.
	 */
	private void initButton() {
		btnShare = (Button) findViewById(R.id.item_detail_share);
		btnCollect = (Button) findViewById(R.id.item_detail_collect);

		btnShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ItemDetailActivity)mContext).shareClick();
			}
		});		
		btnCollect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ItemDetailActivity)mContext).collectclick();
			}
		});		
	}
	
	private void LoadImage(ImageView img,String path) {
		ajax.LoadImage(img, path,false,true);
	}
	
	/**
	 * For three paths this yields three FIT_XY ImageViews that fill the pager, each passed to
	 * Ajax.LoadImage. A null product gives an empty name; a null Paths throws and is caught,
	 * leaving the pager without an adapter.
	 */
	private void showView() {
		
		try {
			txtName.setText(product == null ? "":product.getProductName());
			
			views=new ArrayList<View>();//每屏要展示的View   
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(  
					LinearLayout.LayoutParams.FILL_PARENT,  
					LinearLayout.LayoutParams.FILL_PARENT);//LayoutParams  
			ImageView iv;
			for(String path:Paths){
				iv= new ImageView(mContext);
				iv.setLayoutParams(mParams);//设置ImageViewelayout  
				LoadImage(iv,path);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				views.add(iv);
			}
			
			vpAdapter = new ViewPagerAdapter(views);
			viewPager.setAdapter(vpAdapter);//设置适配器  
			viewPager.setOnPageChangeListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the dot row from scratch, tagging each dot with its index so onClick can read it
	 * back, and disables dot 0 to mark it selected. With an empty Paths, dots[0] throws and the
	 * catch sets dots to null, which setCurDot treats as having no dots.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) private void initDots(){
		LinearLayout layout=(LinearLayout)findViewById(R.id.item_detail_viewpagelayout);
		layout.removeAllViews();
		
		try {
			dots = new ImageView[Paths.size()];  
			ImageView img;
			
			for(int i=0;i<Paths.size();i++){
				img=new ImageView(mContext);
				img.setImageResource(R.drawable.x_viewpage_dot);
				img.setClickable(true);
				img.setPadding(1, 1, 1, 1);
				img.setLeft(2);
				img.setEnabled(true);
				img.setOnClickListener(this);
				img.setTag(i);
				layout.addView(img);
				dots[i]=img;
			}
			//设置第一个dot为选中状态
			currentIndex = 0;  
			dots[currentIndex].setEnabled(false);  
		} catch (Exception e) {
			dots=null;
			e.printStackTrace();
		}
	}

	//设置当前view
	private void setCurView(int position)  
	{  
		// Ignores out-of-range positions; with 3 paths, both -1 and 3 are dropped.
		if (position < 0 || position >= Paths.size()) {  
			return;  
		}  

		viewPager.setCurrentItem(position);  
	}  

	/** 
	 *设置当前的指示点
	 */  
	private void setCurDot(int positon)  
	{  
		// Returns early for an out-of-range index, for the dot already selected, or when dots is
		// missing or too short. Otherwise it moves the disabled marker: going from 0 to 2 disables
		// dot 2 and re-enables dot 0.
		if (DriverInfoManager.getSDKVersionNumber() >= Build.VERSION_CODES.HONEYCOMB) {
			if (positon < 0 || positon > Paths.size() - 1 || currentIndex == positon
					||dots==null||dots.length<=positon) {  
				return;  
			}  

			dots[positon].setEnabled(false);  
			dots[currentIndex].setEnabled(true);  

			currentIndex = positon;  
		}
	} 

	//当滑动状态改变时调用  
	@Override  
	public void onPageScrollStateChanged(int state) { }

	//当当前页面被滑动时调用  
	@Override  
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
		//position :当前页面，及你点击滑动的页面  
		//positionOffset:当前页面偏移的百分比  
		//positionOffsetPixels:当前页面偏移的像素位置  

	}  

	//此方法是页面跳转完成后得到调用  
	@Override  
	public void onPageSelected(int position) {  
		//设置底部小点选中状态  
		setCurDot(GetPageNum(position));  
	}  

	/**
	 * The tag is the dot index set in initDots. setCurDot is also reached through onPageSelected,
	 * and whichever call runs second finds currentIndex already equal and returns.
	 */
	@Override  
	public void onClick(View v) {  
		int position = (Integer)v.getTag();  
		setCurView(position);  
		setCurDot(position);  
	}  

	/** 
	 *填充ViewPager的页面适配器
	 */  
	public class ViewPagerAdapter extends PagerAdapter{  

		//界面列表  
		private List<View> views;  

		public ViewPagerAdapter (List<View> views){  
			this.views = views;  
		}  

		//销毁position位置的界面  
		@Override  
		public void destroyItem(View container, int position, Object object) {  
			// Positions at or past the path count are only reduced modulo, and nothing is removed;
			// only in-range positions have their page removed from the container.
			try {
				int pNum=position;
				if (pNum>=Paths.size()) {
					pNum=pNum%Paths.size();
				}else{
					pNum=GetPageNum(position);
					((ViewPager) container).removeView(views.get(pNum));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override  
		public void finishUpdate(View container) { }  

		//获得当前界面数  
		@Override  
		public int getCount() {  
			// One page per view, or zero before any views are set.
			if (views != null)  
			{  
				return views.size();  
			}  

			return 0;  
		}  

		//初始化position位置的界面  
		@Override  
		public Object instantiateItem(View container, int position) {
			// Wraps the position into a view index, so position 4 with 3 paths gives view 1. It
			// returns the view itself so isViewFromObject can match by identity; if adding fails,
			// the view is still returned.
			int pNum=position;
			try {
				if (position >=Paths.size()) {
					pNum=position%Paths.size();
				}
				pNum=GetPageNum(pNum);
				((ViewPager) container).addView(views.get(pNum), 0);  
			} catch (Exception e) {
				e.printStackTrace();
			}
			return views.get(pNum);  
		}  

		//判断是否由对象生成界面  
		@Override  
		public boolean isViewFromObject(View view, Object object) {  
			return (view == object);  
		}  

		@Override  
		public void restoreState(Parcelable state, ClassLoader loader) {  

		}  

		@Override  
		public Parcelable saveState() {  
			// The adapter keeps no state, so nothing is saved and restoreState ignores its input.
			return null;  
		}  

		@Override  
		public void startUpdate(View container) {  

		}  
	}  

	//循环轮换播放
	private Handler mHandler = new Handler() {
		// msg.what is the target page index. The handler is created on the view's thread, so the
		// pager and dots are changed on that thread.
		public void handleMessage(Message msg) {

			try {
				int num = msg.what;
				viewPager.setCurrentItem(num);
				setCurDot(num);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Picks the next page and wraps to 0 after the last, so with 3 paths page 2 goes to 0. It
	 * posts the index to mHandler rather than moving the pager, because a TimerTask runs on the
	 * timer's thread.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			try {
				if (viewPager != null && Paths != null && Paths.size() != 0) {
					int num = viewPager.getCurrentItem() + 1;
					if (num >= Paths.size()) {
						num = 0;
					}
					mHandler.sendEmptyMessage(num);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Wraps an index into 0..size-1, so 5 with 3 paths gives 2. Paths must be non-empty, since any
	 * non-negative index with size 0 reaches a modulo by zero.
	 */
	private int GetPageNum(int pagenum){
		if (pagenum>=Paths.size()) {
			pagenum=pagenum%Paths.size();
		}

		return pagenum;
	}
	
}
