/*
 * Holds an int SOSysNo and a String OrderFromStatus. SOSysNo reads 0 when unset, whereas
 * CancelOrderInfo keeps the same value as a String that reads null.
 */
package com.daldevia.model;

public class OrderCancel {

    public int getSOSysNo() {
        return SOSysNo;
    }

    public void setSOSysNo(int SOSysNo) {
        this.SOSysNo = SOSysNo;
    }

    private int SOSysNo;
    private String OrderFromStatus;

    public String getOrderFromStatus() {
        return OrderFromStatus;
    }

    public void setOrderFromStatus(String OrderFromStatus) {
        this.OrderFromStatus = OrderFromStatus;
    }
}
