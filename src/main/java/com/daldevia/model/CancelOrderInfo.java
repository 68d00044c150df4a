/*
 * Pairs an order SysNo with an OrderFromStatus, both as Strings; OrderCancel holds the same two
 * values but keeps SOSysNo as an int.
 */
package com.daldevia.model;

public class CancelOrderInfo {

    private String SOSysNo;
    private String OrderFromStatus;

    public String getSOSysNo() {
        return SOSysNo;
    }

    public void setSOSysNo(String SOSysNo) {
        this.SOSysNo = SOSysNo;
    }

    public String getOrderFromStatus() {
        return OrderFromStatus;
    }

    public void setOrderFromStatus(String OrderFromStatus) {
        this.OrderFromStatus = OrderFromStatus;
    }
}
