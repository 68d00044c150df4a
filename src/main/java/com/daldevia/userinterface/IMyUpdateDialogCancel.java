package com.daldevia.userinterface;

/**
 * Called when the update dialog is closed without updating; IsIgnore is true when this version is to be ignored.
 */
public interface IMyUpdateDialogCancel {

	public abstract void onMyUpdateDialogCancel(boolean IsIgnore);

}
