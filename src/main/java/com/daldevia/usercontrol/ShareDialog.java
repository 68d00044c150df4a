package com.daldevia.usercontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.daldevia.R;
import com.daldevia.model.util.ShareToType;
import com.daldevia.userinterface.IShareSelectListener;

/**
 * 分享目标选择：微信好友（ShareToType.WXSceneSession）和微信朋友圈（ShareToType.WXSceneTimeline）。
 */
public class ShareDialog extends LinearLayout implements View.OnClickListener {

	private Context mContext;
	private IShareSelectListener iShareSelectListener;

	public ShareDialog(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public ShareDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sharedialogitem, this);
		findViewById(R.id.sharelayout1).setOnClickListener(this);
		findViewById(R.id.sharelayout2).setOnClickListener(this);
	}

	/**
	 * 设置分享目标选择事件
	 */
	public void setOnShareSelect(IShareSelectListener listener) {
		this.iShareSelectListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (iShareSelectListener == null)
			return;
		switch (v.getId()) {
		case R.id.sharelayout1:
			iShareSelectListener.onShareSelect(Integer.parseInt(ShareToType.WXSceneSession));
			break;
		case R.id.sharelayout2:
			iShareSelectListener.onShareSelect(Integer.parseInt(ShareToType.WXSceneTimeline));
			break;
		}
	}
}
