/*
 * Holds one coupon entry: code, name, amounts, type, validity window, batch, use condition,
 * display status and style, and an order number. Every field is a String, including the amounts
 * and both validity times, so any arithmetic or date comparison needs the caller to parse them
 * first. Each setter assigns directly, with no trimming or checks.
 */
package com.daldevia.model;

import java.io.Serializable;

public class CouponModel implements Serializable{
    private String CouponCode;
    private String CouponName;
    /**
     * CouponAmt and SaleAmt are text, and String comparison is lexical, so "9" sorts after "10".
     */
    private String CouponAmt;
    private String SaleAmt;
    private String CouponType;
    /**
     * ValidTimeFrom and ValidTimeTo are unparsed text; nothing here checks that From comes before
     * To.
     */
    private String ValidTimeFrom;
    private String ValidTimeTo;

    private String BatchNo;
    private String UseCondition;
    private String StatusShow;
    private String ShowStyle;
    /**
     * OrderNum is a String too, so sorting by it as text places "10" before "2".
     */
    private String OrderNum;

    public String getCouponCode() {
        return CouponCode;
    }

    public void setCouponCode(String couponCode) {
        CouponCode = couponCode;
    }


    public String getCouponName() {
        return CouponName;
    }

    public void setCouponName(String couponName) {
        CouponName = couponName;
    }

    public String getCouponAmt() {
        return CouponAmt;
    }

    public void setCouponAmt(String couponAmt) {
        CouponAmt = couponAmt;
    }

    public String getSaleAmt() {
        return SaleAmt;
    }

    public void setSaleAmt(String saleAmt) {
        SaleAmt = saleAmt;
    }

    public String getCouponType() {
        return CouponType;
    }

    public void setCouponType(String couponType) {
        CouponType = couponType;
    }

    public String getValidTimeFrom() {
        return ValidTimeFrom;
    }

    public void setValidTimeFrom(String validTimeFrom) {
        ValidTimeFrom = validTimeFrom;
    }

    public String getValidTimeTo() {
        return ValidTimeTo;
    }

    public void setValidTimeTo(String validTimeTo) {
        ValidTimeTo = validTimeTo;
    }


    public String getBatchNo() {
        return BatchNo;
    }

    public void setBatchNo(String batchNo) {
        BatchNo = batchNo;
    }

    public String getUseCondition() {
        return UseCondition;
    }

    public void setUseCondition(String useCondition) {
        UseCondition = useCondition;
    }

    public String getStatusShow() {
        return StatusShow;
    }

    public void setStatusShow(String statusShow) {
        StatusShow = statusShow;
    }

    public String getShowStyle() {
        return ShowStyle;
    }

    public void setShowStyle(String showStyle) {
        ShowStyle = showStyle;
    }

    public String getOrderNum() {
        return OrderNum;
    }

    public void setOrderNum(String orderNum) {
        OrderNum = orderNum;
    }
}
