package com.daldevia.userinterface;

/**
 * Called when the update dialog is closed with update.
 */
public interface IMyUpdateDialogOK {

	public abstract void onMyUpdateDialogOK();

}
