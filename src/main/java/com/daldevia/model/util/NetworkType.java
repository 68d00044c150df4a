/*
 * Int codes for the connection state, with -1 for no connection, so any value of zero or above
 * means some network is present.
 */
package com.daldevia.model.util;

/**
 * NetWork Type
 */

public class NetworkType {
    public static final int UNCONNECTED = -1;
    public static final int NET3G = 0;
    public static final int WIFI = 1;
    public static final int CMWAP = 2;
    public static final int CMNET = 3;
}
