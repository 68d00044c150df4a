/*
 * Holds one order for an appeal view: the order SysNo and ID, a numeric status with its display
 * name, an order date, a total amount and the list of OrderAppealProductInfo lines. SOStatus and
 * SOStatusName are set separately, so nothing keeps the name matching the number. TotalAmt and
 * OrderDate are Strings, so sums and date comparisons need parsing first.
 */
package com.daldevia.model;

import java.io.Serializable;
import java.util.List;

public class OrderAppealInfo implements Serializable {
    private String SOSysNo;
    private String SOID;
    private int SOStatus;
    private String SOStatusName;
    private String OrderDate;
    private String TotalAmt;
    /**
     * The setter stores the given list reference, so later changes to that list show through
     * getProducts.
     */
    private List<OrderAppealProductInfo> Products;

    public String getSOSysNo() {
        return SOSysNo;
    }

    public void setSOSysNo(String SOSysNo) {
        this.SOSysNo = SOSysNo;
    }

    public String getSOID() {
        return SOID;
    }

    public void setSOID(String SOID) {
        this.SOID = SOID;
    }

    public int getSOStatus() {
        return SOStatus;
    }

    public void setSOStatus(int SOStatus) {
        this.SOStatus = SOStatus;
    }

    public String getSOStatusName() {
        return SOStatusName;
    }

    public void setSOStatusName(String SOStatusName) {
        this.SOStatusName = SOStatusName;
    }

    public String getOrderDate() {
        return OrderDate;
    }

    public void setOrderDate(String OrderDate) {
        this.OrderDate = OrderDate;
    }

    public String getTotalAmt() {
        return TotalAmt;
    }

    public void setTotalAmt(String TotalAmt) {
        this.TotalAmt = TotalAmt;
    }

    public List<OrderAppealProductInfo> getProducts() {
        return Products;
    }

    public void setProducts(List<OrderAppealProductInfo> Products) {
        this.Products = Products;
    }
}
