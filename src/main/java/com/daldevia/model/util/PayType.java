/*
 * Maps payment codes to their labels (cash on delivery, WeChat Pay, Alipay) and names the same
 * codes as constants; codes 2 and 3 are absent, so looking them up returns null.
 */
package com.daldevia.model.util;

import java.util.HashMap;

public class PayType {
    public static HashMap<String, String> Pay_Type = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;

        {
            put("1", "货到付款");
            put("4", "微信支付");
            put("5", "支付宝支付");
        }
    };
    public static final String CashOnDelivery = "1";
    public static final String weixin = "4";
    public static final String zhifubao = "5";
}
