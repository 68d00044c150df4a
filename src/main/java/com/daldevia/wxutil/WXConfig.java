/*
 * Shared constants for the WeChat integration: the app id, share settings, request type codes and
 * the broadcast actions and permission that link WXEntryActivity to the helpers.
 */
package com.daldevia.wxutil;

public class WXConfig
{

    public static final String WX_PACKAGE_NAME = "com.tencent.mm";
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static final int THUMB_SIZE = 120;
    public static final String WXShareTitle = "妙生活-精品水果";

    /**
     * Values of the type extra; each receiver ignores broadcasts carrying the other code.
     */
    public static final int req_share = 1;
    public static final int req_pay = 2;

    public static final String BROADCAST_FROM_WXLOGIN = "com.daldevia.wxloginreceiver";
    public static final String BROADCAST_FROM_WXSHARE = "com.daldevia.wxsharereceiver";
    public static final String BROADCAST_FROM_WXPAY = "com.daldevia.wxpayreceiver";

    public static final String SLEF_BROADCAST_PERMISSION = "com.daldevia.permission.self_broadcast";

}
