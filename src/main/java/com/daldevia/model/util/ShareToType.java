/*
 * String codes for the WeChat share target, with the chat session as "2" and the timeline as "1",
 * plus a map from each code to its label.
 */
package com.daldevia.model.util;

import java.util.HashMap;

public class ShareToType {

    public static final String WXSceneSession = "2";
    public static final String WXSceneTimeline = "1";

    /**
     * Keys repeat the two constants' values as literals, so they must change together.
     */
    public static HashMap<String, String> ShareTo_Type = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;

        {
            put("1", "微信朋友圈");
            put("2", "微信朋友");
        }
    };
}
