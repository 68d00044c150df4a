/*
 * Callback that receives a message when a payment fails.
 */
package com.daldevia.pay;

public interface OnPayErrorListener {

    public void OnPayError(String errorMessage);

}
