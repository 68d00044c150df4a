/*
 * Holds one product line of an OrderAppealInfo: product SysNo and ID, name, receive amount, unit,
 * price, picture URL, an int Status and an AppealSysNo. Every field except Status is a String,
 * including ProductSysNo and Price. CartItemInfo holds those two values as ints.
 */
package com.daldevia.model;

import java.io.Serializable;

public class OrderAppealProductInfo implements Serializable {
    private String ProductSysNo;
    private String ProductID;
    private String ProductName;
    private String ReceiveNum;
    private String DenominatedUnit;
    /**
     * Price is text and compares lexically, so "9.5" sorts after "10.0"; parse it before totalling
     * or ordering.
     */
    private String Price;
    private String PictureUrl;
    private int Status;
    /**
     * AppealSysNo stays null until set, while Status defaults to 0, so an unset entry reads as
     * status 0.
     */
    private String AppealSysNo;

    public String getProductSysNo() {
        return ProductSysNo;
    }

    public void setProductSysNo(String ProductSysNo) {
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

    public String getReceiveNum() {
        return ReceiveNum;
    }

    public void setReceiveNum(String ReceiveNum) {
        this.ReceiveNum = ReceiveNum;
    }

    public String getDenominatedUnit() {
        return DenominatedUnit;
    }

    public void setDenominatedUnit(String DenominatedUnit) {
        this.DenominatedUnit = DenominatedUnit;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String Price) {
        this.Price = Price;
    }

    public String getPictureUrl() {
        return PictureUrl;
    }

    public void setPictureUrl(String PictureUrl) {
        this.PictureUrl = PictureUrl;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public String getAppealSysNo() {
        return AppealSysNo;
    }

    public void setAppealSysNo(String AppealSysNo) {
        this.AppealSysNo = AppealSysNo;
    }
}
