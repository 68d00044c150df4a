/*
 * Runs one share of an entry. share() inflates a ShareDialog inside an AlertDialog. Picking a
 * target stores its type and calls wxShare, which closes the dialog, builds the link, title,
 * description and image, and passes them to WXHelper. shareLog is called later from the activity's
 * share response and records the entry's SysNo with the target stored by the last pick. Because of
 * this, share() must come before any pick, and a pick before shareLog gives the right target.
 */
package com.daldevia.app.bar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldevia.R;
import com.daldevia.basic.MyApplication;
import com.daldevia.basic.ShareLog;
import com.daldevia.model.BarInfo;
import com.daldevia.model.util.ShareToType;
import com.daldevia.model.util.ShareType;
import com.daldevia.usercontrol.ShareDialog;
import com.daldevia.userinterface.IShareSelectListener;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.wxutil.WXHelper;

public class BarShare {
    private static final String LOG_TAG = BarShare.class.getName();

    private Activity mActivity;

    private BarInfo mBarInfo;
    private String mUrl;
    /**
     * Set only when a target is picked; until then it keeps the int default of 0.
     */
    private int shareTotype;

    /** 分享弹出窗体 */
    private Dialog dialog;
    private LayoutInflater dialogInflater;
    private View dialogLayout;
    private ShareDialog shareDialog;
    /** 图片 */
    private Ajax ajax;

    public BarShare(Activity mActivity, BarInfo barInfo, String url) {
        this.mActivity = mActivity;
        this.mBarInfo = barInfo;
        this.mUrl = url;
        ajax = new Ajax(mActivity);
    }

    private void initDialogView() {
        dialogInflater = LayoutInflater.from(mActivity);
        dialogLayout = dialogInflater.inflate(R.layout.sharedialog, (ViewGroup) mActivity.findViewById(R.id.sharedialog_layout));
        shareDialog = (ShareDialog) dialogLayout.findViewById(R.id.sharedialog_items);
        // A pick both records the target type and starts the share at once.
        shareDialog.setOnShareSelect(new IShareSelectListener() {
            @Override
            public void onShareSelect(int type) {
                shareTotype = type;
                wxShare();
            }
        });
    }

    public void share() {
        initDialogView();
        // The dialog is rebuilt on every share() call; the cancel button has a null listener, so
        // it only closes the dialog.
        dialog = new AlertDialog.Builder(this.mActivity).setTitle("分享").setView(dialogLayout).setPositiveButton("取消", null).create();
        dialog.show();
    }

    private void wxShare() {
        try {
            dialog.dismiss();

            // Drops the app-only fromapp flag in either position and then appends the sharer's
            // UserSysNo with ? or &. mUrl itself stays as given, so a second selection on the
            // same object shares the same link.
            String url = mUrl.replace("?fromapp=1", "").replace("&fromapp=1", "");
            if (url.contains("?")) {
                // For example, "detail?sysNo=42&fromapp=1" for user 7 becomes
                // "detail?sysNo=42&UserSysNo=7".
                url += "&UserSysNo=" + String.valueOf(MyApplication.LoginCustomer.getSysNo());
            } else {
                url += "?UserSysNo=" + String.valueOf(MyApplication.LoginCustomer.getSysNo());
            }

            WXHelper wxHelper = new WXHelper(mActivity);

            // The title is the entry title followed by a fixed suffix.
            String title = String.format("%1$s-妙生活", mBarInfo.getTitle());
            String desc = mBarInfo.getBody();
            // A null or empty body is replaced by a fixed description.
            if (desc == null || desc.length() == 0) {
                desc = "妙生活-领鲜到家!";
            }
            // Uses the same image source, getTags(), that the list rows load.
            Bitmap bm = ajax.getImage(mBarInfo.getTags(), false, true);
            wxHelper.WXShare(url, title, desc, bm, shareTotype);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareLog() {
        ShareLog sharelog = new ShareLog();
        String targetType = ShareToType.WXSceneTimeline;
        // Any type other than SHARE_TO_SESSION, including the default 0 when nothing was picked,
        // is logged as a timeline share.
        if (shareTotype == WXHelper.SHARE_TO_SESSION) {
            targetType = ShareToType.WXSceneSession;
        }
        sharelog.saveShareLog(mActivity, ShareType.FruitBar, String.valueOf(mBarInfo.getSysNo()), targetType);
    }


}
