/*
 * Int codes 1 to 3 for the kind of location, with Default as 1 rather than 0.
 */
package com.daldevia.model.util;

public class LocationType {
    public static final int Default = 1;
    public static final int BD = 2;
    public static final int GD = 3;
}
