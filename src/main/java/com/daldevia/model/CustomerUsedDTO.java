/*
 * Holds five String values: the customer SysNo, receive phone, receive address SysNo, pay type and
 * ship type, each null until set.
 */
package com.daldevia.model;

import java.io.Serializable;

public class CustomerUsedDTO implements Serializable{

    private String CustomerSysNo;
    private String ReceivePhone;
    private String ReceiveAddressSysNo;
    private String PayType;
    /**
     * Unlike the other four fields, ShipType is public, so code may assign it directly and skip
     * setShipType. Both routes write the same field.
     */
    public String ShipType;

    public String getCustomerSysNo() {
        return CustomerSysNo;
    }

    public void setCustomerSysNo(String customerSysNo) {
        CustomerSysNo = customerSysNo;
    }

    public String getReceivePhone() {
        return ReceivePhone;
    }

    public void setReceivePhone(String receivePhone) {
        ReceivePhone = receivePhone;
    }

    public String getReceiveAddressSysNo() {
        return ReceiveAddressSysNo;
    }

    public void setReceiveAddressSysNo(String receiveAddressSysNo) {
        ReceiveAddressSysNo = receiveAddressSysNo;
    }

    public String getPayType() {
        return PayType;
    }

    public void setPayType(String payType) {
        PayType = payType;
    }

    public String getShipType() {
        return ShipType;
    }

    public void setShipType(String shipType) {
        ShipType = shipType;
    }
}
