/*
 * Shows a column of one-line labels inside a ScrollView. A repeating task scrolls it by one label
 * height every SHOW_TIME ms. A copy of the first label is appended after the last one. Once the
 * view reaches that copy it jumps back to the top without animation, so the roll looks endless.
 * The task keeps re-posting itself until close removes it, so the owner must call close when the
 * view is no longer shown.
 */
package com.daldevia.usercontrol;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daldevia.R;
import com.daldevia.basic.ActionOpenManager;
import com.daldevia.model.ActionOpenData;
import com.daldevia.model.MKTBroadcastModel;

import java.util.List;

/**
 * 首页营销广播：喇叭图标后一行文字，每隔几秒向上滚到下一条，循环显示。点一条时打开它指向的商品、果吧文章或网页。
 */
public class MKTView extends LinearLayout {

	/** 每条停留的时间 */
	private static final int SHOW_TIME = 3000;

	private ScrollView scrollView;
	private LinearLayout labelLayout;
	private List<MKTBroadcastModel> listMkt;
	/**
	 * Each label's height, and also the distance of one scroll step.
	 */
	private int lineHeight;
	/**
	 * Position of the label at the top, from 0 up to the list size; the list size means the
	 * appended copy of the first label.
	 */
	private int index;
	private Handler handler = new Handler();

	private Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			showNext();
			// Re-posting from inside run makes the task repeat until close removes it.
			handler.postDelayed(this, SHOW_TIME);
		}
	};

	public MKTView(Context context) {
		super(context);
		initView(context);
	}

	public MKTView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mkt_view_layout, this);
		scrollView = (ScrollView) findViewById(R.id.mktview_scroll);
		labelLayout = (LinearLayout) findViewById(R.id.mktview_labellayout);
		lineHeight = getResources().getDimensionPixelSize(R.dimen.mktview_size);
	}

	/**
	 * 显示广播列表，从第一条开始滚动
	 */
	public void setMktList(List<MKTBroadcastModel> list) {
		// Removes any task still pending, so a second call does not start a second, faster scroll
		// chain.
		close();
		listMkt = list;
		index = 0;
		labelLayout.removeAllViews();
		for (MKTBroadcastModel mkt : list) {
			labelLayout.addView(createLabel(mkt));
		}
		// The first one once more at the end, so the last one rolls on to it before starting over
		if (list.size() > 1) {
			labelLayout.addView(createLabel(list.get(0)));
			// A single entry gets neither the copy nor the timer and stays still.
			handler.postDelayed(scrollTask, SHOW_TIME);
		}
		scrollView.scrollTo(0, 0);
	}

	private TextView createLabel(final MKTBroadcastModel mkt) {
		TextView label = new TextView(getContext());
		label.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, lineHeight));
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setSingleLine(true);
		label.setEllipsize(TextUtils.TruncateAt.END);
		// The dimension is already in pixels, so the size is set in px to avoid scaling it twice.
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(R.dimen.mktview_text_size));
		label.setTextColor(getResources().getColor(R.color.defualtxtcolor));
		String text = mkt.getTitle();
		if (TextUtils.isEmpty(text)) {
			text = mkt.getContents();
		}
		label.setText(text);
		label.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMkt(mkt);
			}
		});
		return label;
	}

	private void showNext() {
		if (listMkt == null || listMkt.size() <= 1) {
			return;
		}
		// back from the copy of the first one to the first one itself
		if (index >= listMkt.size()) {
			index = 0;
			scrollView.scrollTo(0, 0);
		}
		index++;
		scrollView.smoothScrollTo(0, index * lineHeight);
	}

	/**
	 * 打开广播指向的页面：TargetType 是 ActionOpenManager.ActionOpenType，BusinessNo 是它的编号
	 */
	private void openMkt(MKTBroadcastModel mkt) {
		ActionOpenData data = new ActionOpenData();
		String type = mkt.getTargetType();
		// An empty or non-numeric TargetType leaves the open type as ActionOpenData sets it.
		if (!TextUtils.isEmpty(type) && TextUtils.isDigitsOnly(type)) {
			data.setOpenType(Integer.parseInt(type));
		}
		data.setSysNo(mkt.getBusinessNo());
		data.setUrl(mkt.getUrl());
		data.setTitle(mkt.getTitle());
		Intent it = new ActionOpenManager().getIntent(getContext(), data);
		// No activity opens when ActionOpenManager returns no intent for the data.
		if (it != null) {
			getContext().startActivity(it);
		}
	}

	/**
	 * 停止滚动
	 */
	public void close() {
		handler.removeCallbacks(scrollTask);
	}
}
