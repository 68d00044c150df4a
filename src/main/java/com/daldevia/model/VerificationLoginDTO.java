/*
 * Holds a single int customer number, which reads 0 until it is set.
 */
package com.daldevia.model;

public class VerificationLoginDTO {

	private int CustomerSysNo;

	public int getCustomerSysNo() {
		return CustomerSysNo;
	}

	public void setCustomerSysNo(int customerSysNo) {
		CustomerSysNo = customerSysNo;
	}
	
}
