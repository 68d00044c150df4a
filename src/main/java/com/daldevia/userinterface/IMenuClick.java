package com.daldevia.userinterface;

/**
 * Called after an item of the main menu was clicked and selected.
 */
public interface IMenuClick {

	public abstract void onMenuClick();

}
