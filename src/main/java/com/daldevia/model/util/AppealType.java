/*
 * String codes for the remedy a customer asks for in an appeal, with "0" for anything the other
 * four do not cover.
 */
package com.daldevia.model.util;

public class AppealType {
    public static final String ReSend = "1";
    public static final String ReturnMoney = "2";
    public static final String Coupon = "3";
    public static final String Balance = "4";
    public static final String Other = "0";
}
