/*
 * Int flags for yes (1) and no (0).
 */
package com.daldevia.model.util;

public class YNStatus {
    public static final int Yes = 1;
    public static final int No = 0;
}
