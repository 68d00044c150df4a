/*
 * Tags are bit flags, each a distinct power of two, so several can be combined in one int with |.
 * ProductTag_Desc labels only single flags: for 3 (Recommend | New), get returns null, so test
 * each flag with & instead.
 */
package com.daldevia.model.util;

import java.util.HashMap;

/**
 * ProductTag
 */

public class ProductTag {

    /**
     * The map can use constants declared below it because static final ints with constant values
     * are inlined at compile time.
     */
    public static HashMap<Integer, String> ProductTag_Desc = new HashMap<Integer,String>(){
        private static final long serialVersionUID = 1L;
        {
            put(Recommend,"推荐");
            put(New,"新品");
            put(Hot,"热卖");
            put(Season,"当季");
            put(Promotion,"促销");
            put(Discount,"折扣");
            put(Special,"特价");
            put(Group,"团购");
            put(Gift,"赠品");
        }
    };

    public static final int Recommend = 1;
    public static final int New = 2;
    public static final int Hot = 4;
    public static final int Season = 8;
    public static final int Promotion = 16;
    public static final int Discount = 32;
    public static final int Special = 64;
    public static final int Group = 128;
    public static final int Gift = 256;
}
