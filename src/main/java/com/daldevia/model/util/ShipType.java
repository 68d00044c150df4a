/*
 * Maps the two shipping codes to their labels and names them as the Delivery and Pick constants.
 */
package com.daldevia.model.util;

import java.util.HashMap;

/**
 * ShipType ID
 * 1: 送货上门； 2: 到店自提；
 */

public class ShipType {

    public static HashMap<String, String> Ship_Type = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;

        {
            put("1", "送货上门");
            put("2", "到店自提");
        }
    };
    /**
     * The map keys above repeat these values as literals, so keep both in step.
     */
    public static final String Delivery = "1";
    public static final String Pick = "2";
}
