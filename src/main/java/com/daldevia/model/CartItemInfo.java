/*
 * Holds one cart line: product identity, name, unit, picture URL, cart type, an int Price and a
 * quantity state made of Num, SaleMiniQty and IncrementQty. The three quantities are doubles, so
 * fractional amounts can be held. No method here checks Num against the minimum or the step, so
 * callers must do that themselves.
 */
package com.daldevia.model;

import java.io.Serializable;

public class CartItemInfo implements Serializable {

    private String id;
    private int ProductSysNo;
    /**
     * Kept as an int; nothing in this class reads it or changes quantity handling because of it.
     */
    private int IsWeight;
    private String ProductID;
    private String ProductName;
    private int Price;
    private String DenominatedUnit;
    private String PictureUrl;
    private int ShoppingCartTypeId;
    /**
     * ReceiveNum is a String while Num is a double; the two are set independently, and nothing
     * here converts one to the other.
     */
    private String ReceiveNum;
    private double SaleMiniQty;

    /**
     * Because these are doubles, repeated steps can carry binary rounding error: adding 0.1 three
     * times to 0 gives 0.30000000000000004, so exact equality tests on Num after such arithmetic
     * can fail.
     */
    private double IncrementQty;

    private double Num;

    public int getIsWeight() {
        return IsWeight;
    }

    public void setIsWeight(int isWeight) {
        IsWeight = isWeight;
    }

    public String getReceiveNum() {
        return ReceiveNum;
    }

    public void setReceiveNum(String receiveNum) {
        ReceiveNum = receiveNum;
    }

    public double getSaleMiniQty() {
        return SaleMiniQty;
    }

    public void setSaleMiniQty(double saleMiniQty) {
        SaleMiniQty = saleMiniQty;
    }

    public double getIncrementQty() {
        return IncrementQty;
    }

    public void setIncrementQty(double incrementQty) {
        IncrementQty = incrementQty;
    }

    public void setNum(double num) {
        Num = num;
    }

    public double getNum() {
        return Num;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getProductSysNo() {
        return ProductSysNo;
    }

    public void setProductSysNo(int ProductSysNo) {
        this.ProductSysNo = ProductSysNo;
    }

    public String getProductID() {
        return ProductID;
    }

    public void setProductID(String ProductID) {
        this.ProductID = ProductID;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String ProductName) {
        this.ProductName = ProductName;
    }

    public int getPrice() {
        return Price;
    }

    public void setPrice(int Price) {
        this.Price = Price;
    }

    public String getDenominatedUnit() {
        return DenominatedUnit;
    }

    public void setDenominatedUnit(String DenominatedUnit) {
        this.DenominatedUnit = DenominatedUnit;
    }

    public String getPictureUrl() {
        return PictureUrl;
    }

    public void setPictureUrl(String PictureUrl) {
        this.PictureUrl = PictureUrl;
    }

    public int getShoppingCartTypeId() {
        return ShoppingCartTypeId;
    }

    public void setShoppingCartTypeId(int ShoppingCartTypeId) {
        this.ShoppingCartTypeId = ShoppingCartTypeId;
    }
}
