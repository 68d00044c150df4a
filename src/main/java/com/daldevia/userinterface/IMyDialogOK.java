package com.daldevia.userinterface;

/**
 * Called when a dialog is closed with OK.
 */
public interface IMyDialogOK {

	public abstract void onMyDialogOK();

}
