/*
 * Runs an Alipay payment for one signed order string and reports the outcome through optional
 * listeners. PayProcess calls the SDK's blocking PayTask.pay on a new thread and posts the raw
 * result to mHandler. mHandler parses that result and picks a listener by result code. Listeners
 * are read only when the result arrives.
 */
package com.daldevia.pay.ali;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.daldevia.pay.OnPayErrorListener;
import com.daldevia.pay.OnPaySucessListener;

public class AliPayProcess {

    private static final String ALIPAYPACKAGENAME = "com.eg.android.AlipayGphone";
    private static final int RQF_PAY = 1;
    private static final int RQF_LOGIN = 2;
    private static final String LOG_TAG = AliPayProcess.class.getName();
    private static final String RESULT_OK_STRING_STRING = "9000";
    private Activity mActivity;
    private String signString;
    private OnPaySucessListener mOnPaySucessListener;
    private OnPayErrorListener mOnPayErrorListener;

    public AliPayProcess(Activity activity, String signString) {
        this.mActivity = activity;
        this.signString = signString;
    }

    public void setOnPaySucessListener(OnPaySucessListener onPaySucessListener) {
        this.mOnPaySucessListener = onPaySucessListener;
    }

    public void setOnPayErrorListener(OnPayErrorListener onPayErrorListener) {
        this.mOnPayErrorListener = onPayErrorListener;
    }

    /**
     * getPackageInfo throws when the Alipay app is absent; the exception is caught and printed, so
     * the method returns false.
     */
    public boolean isInstall() {
        boolean isInstalled = false;
        try {
            PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(ALIPAYPACKAGENAME, 0);
            if (packageInfo != null) {
                isInstalled = true;
            } else {
                isInstalled = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isInstalled;
    }

    public void PayProcess() {
        try {
            // pay blocks until the user leaves the Alipay flow, so it runs off the calling thread;
            // each call starts a separate payment.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(mActivity);
                    String result = alipay.pay(signString);
                    Message msg = new Message();
                    msg.what = RQF_PAY;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built with no Looper argument during construction, so it binds to the constructing thread's
     * Looper, and the listeners run on that thread. If parsing throws, the exception is printed
     * and neither listener is called.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                String result = (String) msg.obj;
                showResult(result);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private void showResult(String strResult) {
        Result result = new Result(strResult);
        result.parseResult();

        // Only "9000" counts as success and sends result.result; any other code sends
        // result.resultStatus to the error listener.
        if (result.resultCode.equals(RESULT_OK_STRING_STRING)) {
            if (mOnPaySucessListener != null) {
                mOnPaySucessListener.OnPaySucess(result.result);
            }
        } else {
            if (mOnPayErrorListener != null) {
                mOnPayErrorListener.OnPayError(result.resultStatus);
            }
        }
    }
}
