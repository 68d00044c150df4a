/*
 * Carries a freight amount, a freight discount and an explanatory tip; the class never subtracts
 * one amount from the other and leaves that to its users.
 */
package com.daldevia.model;

import java.io.Serializable;

public class TransFeeDTO implements Serializable{
	private int TransFee; //运费
	private int FreeTransFee; //运费优惠
	private String TransFeeTips; //运费说明
	public int getTransFee() {
		return TransFee;
	}
	public void setTransFee(int transFee) {
		TransFee = transFee;
	}
	public int getFreeTransFee() {
		return FreeTransFee;
	}
	public void setFreeTransFee(int freeTransFee) {
		FreeTransFee = freeTransFee;
	}
	public String getTransFeeTips() {
		return TransFeeTips;
	}
	public void setTransFeeTips(String transFeeTips) {
		TransFeeTips = transFeeTips;
	}
	
}
