/*
 * Defines four int constants named for list orderings, with values 0, 1, 3 and 4; no constant here
 * has the value 2.
 */
package com.daldevia.model;

public class ListOrderType {
    public static final int DefaultId = 0;

    public static final int TrafficId = 1;

    public static final int SalesId = 3;

    public static final int HighpraiseId = 4;
}
