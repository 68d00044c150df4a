/*
 * Holds two integer counts, AddCount and ProductCount, as a plain mutable bean with one getter and
 * setter per field; both read 0 until set.
 */
package com.daldevia.model;

import java.io.Serializable;

public class AddCartReutrnInfo implements Serializable {

    private int AddCount;
    private int ProductCount;

    public int getAddCount() {
        return AddCount;
    }

    public void setAddCount(int AddCount) {
        this.AddCount = AddCount;
    }

    public int getProductCount() {
        return ProductCount;
    }

    public void setProductCount(int ProductCount) {
        this.ProductCount = ProductCount;
    }
}
