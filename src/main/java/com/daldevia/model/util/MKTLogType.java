/*
 * String codes for the channel a marketing log entry came through: system, SMS or notification.
 */
package com.daldevia.model.util;

public class MKTLogType {
    public static final String System = "0";
    public static final String SMS = "1";
    public static final String Notify = "2";
}
