/*
 * String codes "1" through "10" naming kinds of user activity, such as registering, ordering,
 * sharing, reviewing and the red-packet variants; since they are strings, compare them with
 * equals.
 */
package com.daldevia.model.util;

public class ActiveType {
    public static final String Register = "1";
    public static final String Order = "2";
    public static final String ShareFruitsBar = "3";
    public static final String ShareProduct = "4";
    public static final String Review = "5";
    public static final String Shake = "6";//摇一摇
    public static final String PlunderRedPaper = "7";//摇到红包
    public static final String GroundPushCodeRedPaper = "8";//地推红包
    public static final String CustomerCodeRedPaper = "9";//顾客码红包
    public static final String NetPayRedPaper = "10";
}
