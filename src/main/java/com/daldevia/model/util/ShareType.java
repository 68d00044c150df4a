/*
 * String codes "1" to "6" for what is being shared: product, fruit bar, activity, app download,
 * friend invitation and online-payment red packet, plus a map from each code to its display label.
 */
package com.daldevia.model.util;

import java.util.HashMap;

/**
 * ShareType
 */

public class ShareType {

    public static final String Product = "1";
    public static final String FruitBar = "2";
    public static final String Active = "3";
    public static final String DownloadApp = "4";
    public static final String ShareToFriend = "5";
    public static final String NetPayRedPaper = "6";

    /**
     * Keys repeat the constants' values as literals, so a new share type needs both a constant and
     * an entry, or get returns null for it.
     */
    public static HashMap<String, String> Share_Type = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;

        {
            put("1", "商品");
            put("2", "果吧");
            put("3", "活动");
            put("4", "APP下载");
            put("5", "邀请好友");
            put("6", "在线支付红包分享");
        }
    };
}
