/*
 * Int codes that separate plain coupons (0) from red packets (1).
 */
package com.daldevia.model.util;

/**
 * 类别
 */

public class CouponType {
    public static final int Coupon = 0;
    public static final int RedPaper = 1;
}
