/*
 * Holds a delivery user's name and phone as two Strings with plain accessors; both are null until
 * set, and nothing checks the phone format.
 */
package com.daldevia.model;

import java.io.Serializable;

public class DeliveryUserDTO implements Serializable{

    private String DeliveryUserPhone;
    private String DeliveryUserName;

    public String getDeliveryUserName() {
        return DeliveryUserName;
    }

    public void setDeliveryUserName(String deliveryUserName) {
        DeliveryUserName = deliveryUserName;
    }

    public String getDeliveryUserPhone() {
        return DeliveryUserPhone;
    }

    public void setDeliveryUserPhone(String deliveryUserPhone) {
        DeliveryUserPhone = deliveryUserPhone;
    }
}
