package com.daldevia.userinterface;

/**
 * Called when a dialog is closed with cancel.
 */
public interface IMyDialogCancel {

	public abstract void onMyDialogCancel();

}
