/*
 * Int codes for whether an order can be appealed (1) or is already under appeal (2).
 */
package com.daldevia.model.util;

public class OrderAppealStatus {
    public static final int CanAppeal = 1;
    public static final int InAppeal = 2;
}
