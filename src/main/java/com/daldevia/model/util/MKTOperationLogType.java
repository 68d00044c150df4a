/*
 * String codes for what a user did with a marketing message; though declared out of order, they
 * run from Other "0" up to OpenApp "4".
 */
package com.daldevia.model.util;

public class MKTOperationLogType {
    public static final String InDetail = "2";
    public static final String Read = "1";
    public static final String OpenApp = "4";
    public static final String OpenWeb = "3";
    public static final String Other = "0";
}
