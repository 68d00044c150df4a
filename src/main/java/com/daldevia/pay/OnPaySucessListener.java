/*
 * Callback that receives a message when a payment succeeds.
 */
package com.daldevia.pay;

public interface OnPaySucessListener {

    public void OnPaySucess(String sucessMessage);

}
