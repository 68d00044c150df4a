/*
 * Reports a coupon result tied to an order: the order SysNo, a coupon count, an amount, an active
 * SysNo and type, and a note. The counts and identifiers are ints that default to 0, while
 * CouponAmt is a String that needs parsing before any arithmetic.
 */
package com.daldevia.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing any field alters the derived one and breaks reading
 * copies serialized earlier.
 */
public class CreateSoCouponResponseDto implements Serializable {

    private int SOSysNo;
    private int CouponCount;
    private String CouponAmt;
    private int ActiveSysNo;
    private int ActiveType;
    private String Note;

    public int getSOSysNo() {
        return SOSysNo;
    }

    public void setSOSysNo(int SOSysNo) {
        this.SOSysNo = SOSysNo;
    }

    public int getCouponCount() {
        return CouponCount;
    }

    public void setCouponCount(int CouponCount) {
        this.CouponCount = CouponCount;
    }

    public String getCouponAmt() {
        return CouponAmt;
    }

    public void setCouponAmt(String CouponAmt) {
        this.CouponAmt = CouponAmt;
    }

    public int getActiveSysNo() {
        return ActiveSysNo;
    }

    public void setActiveSysNo(int ActiveSysNo) {
        this.ActiveSysNo = ActiveSysNo;
    }

    public int getActiveType() {
        return ActiveType;
    }

    public void setActiveType(int ActiveType) {
        this.ActiveType = ActiveType;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String Note) {
        this.Note = Note;
    }
}
