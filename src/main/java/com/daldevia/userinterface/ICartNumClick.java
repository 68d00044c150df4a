package com.daldevia.userinterface;

/**
 * Called when the number of a cart quantity editor is clicked.
 */
public interface ICartNumClick {

	public abstract void onCartNumClick();

}
