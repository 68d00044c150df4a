package com.daldevia.userinterface;

/**
 * Called with the confirmed quantity when the cart edit dialog is closed with OK.
 */
public interface IMyCartEditDialogOK {

	public abstract void onMyCartEditDialogOK(double num);

}
