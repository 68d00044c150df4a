package com.daldevia.userinterface;

/**
 * Called with the 1-based position of the item chosen in a select dialog.
 */
public interface ISelectDialogListener {

	public abstract void onSelect(int type);

}
