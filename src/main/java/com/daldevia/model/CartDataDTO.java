/*
 * Describes one cart: a product count, a total price as an int, a TransFeeDTO and the list of
 * CartItemInfo lines. ProductCount and ProductTotalPrice are stored alongside Products rather than
 * computed from it, so nothing here keeps them in step when the list changes.
 */
package com.daldevia.model;

import java.util.List;

public class CartDataDTO {

    private int ProductCount;
    private int ProductTotalPrice;
    private TransFeeDTO TransFeeInfo;
    private List<CartItemInfo> Products;

    public int getProductCount() {
        return ProductCount;
    }

    public void setProductCount(int ProductCount) {
        this.ProductCount = ProductCount;
    }

    public int getProductTotalPrice() {
        return ProductTotalPrice;
    }

    public void setProductTotalPrice(int ProductTotalPrice) {
        this.ProductTotalPrice = ProductTotalPrice;
    }

    public void setProducts(List<CartItemInfo> products) {
        Products = products;
    }

    public TransFeeDTO getTransFeeInfo() {
        return TransFeeInfo;
    }

    public void setTransFeeInfo(TransFeeDTO TransFeeInfo) {
        this.TransFeeInfo = TransFeeInfo;
    }

    public List<CartItemInfo> getProducts() {
        return Products;
    }

}
