package com.daldevia.userinterface;

/**
 * Called with the share target chosen in the share dialog.
 */
public interface IShareSelectListener {

	public abstract void onShareSelect(int type);

}
