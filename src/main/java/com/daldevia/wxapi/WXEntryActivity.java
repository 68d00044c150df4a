/*
 * Receives WeChat SDK callbacks after a share or payment request and turns each one into a short
 * toast and, on success, an in-app broadcast. onCreate and onNewIntent pass every incoming intent
 * to the IWXAPI, which calls back onResp. onResp picks the share or pay path by response type.
 * Each path shows a toast for the error code, broadcasts a success to receivers holding the app's
 * own broadcast permission, and finishes the activity. WechatShare and WechatPay register those
 * receivers.
 */
package com.daldevia.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.daldevia.wxutil.WXConfig;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
    private final String LOG_TAG = WXEntryActivity.class.getName();

    private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        try {
            // The third argument asks the SDK to verify the app signature; any exception is only
            // printed and the activity stays open.
            api = WXAPIFactory.createWXAPI(this, WXConfig.APP_ID, true);
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	protected void onNewIntent(Intent intent)
    {
		super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent; handleIntent then dispatches
        // it to onReq or onResp.
        setIntent(intent);
        api.handleIntent(intent, this);
	}

    /**
     * Requests started from WeChat are ignored; only responses to this app's own requests are
     * handled.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp)
    {
        try {
            // The two checks are independent, but a response has one type, so at most one path
            // runs; other types leave the activity open.
            if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                showSendMessage(resp);
            }
            if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                showPayMessage(resp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSendMessage(BaseResp resp)
    {
        String result = "";

        // Only ERR_OK triggers a broadcast; cancel, auth denied and every other code only show
        // their toast text.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "发送成功";
                handleWXShareResp(resp);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "发送取消";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "发送失败";
                break;
            default:
                result = "出现异常";
                break;
        }
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        // Finishing right after the toast closes this activity so the user returns to the calling
        // screen.
        finish();
    }

    private void handleWXShareResp(BaseResp resp)
    {
        try {
                Bundle pBundle = new Bundle();
                // WechatShare's receiver fires only when type equals req_share and errCode equals
                // ERR_OK, so both extras must match.
                pBundle.putInt("type", WXConfig.req_share);
                pBundle.putInt("errCode", BaseResp.ErrCode.ERR_OK);

                Intent pIntent = new Intent(WXConfig.BROADCAST_FROM_WXSHARE);
                pIntent.putExtras(pBundle);
                // Only receivers registered with this permission, as in WechatShare, get the
                // broadcast.
                sendBroadcast(pIntent, WXConfig.SLEF_BROADCAST_PERMISSION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPayMessage(BaseResp resp)
    {
        String result = "";
        try {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    result = "支付成功";
                    handleWXPayResp(resp);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "支付取消";
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = "支付失败";
                    break;
                default:
                    result = "出现异常";
                    break;
            }
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // finish is outside the try, so the activity still closes if building the toast throws.
        finish();
    }

    private void handleWXPayResp(BaseResp resp)
    {
        try {
                Bundle pBundle = new Bundle();
                pBundle.putInt("type", WXConfig.req_pay);
                // WechatPay's receiver compares this errCode with ERR_OK and type with req_pay
                // before calling its listener.
                pBundle.putInt("errCode", 0);

                Intent pIntent = new Intent(WXConfig.BROADCAST_FROM_WXPAY);
                pIntent.putExtras(pBundle);
                sendBroadcast(pIntent, WXConfig.SLEF_BROADCAST_PERMISSION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back opens a confirm dialog; the positive button finishes the activity, the negative one
        // only dismisses it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("退出");
            dialog.setMessage("点击确定退出分享");
            dialog.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            finish();
                        }
                    });
            dialog.setNegativeButton("取消", null).show();
        }

        // Returning false reports every key, including back, as not handled by this method.
        return false;
    }

}
