/*
 * Int codes 1 to 3 for the kinds of notice: awaiting payment, awaiting review and coupon count.
 */
package com.daldevia.model.util;

public class NoticeType {
    public static final int WaitingPay = 1;
    public static final int WaitingReview = 2;
    public static final int CouponCount = 3;
}
