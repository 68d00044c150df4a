package com.daldevia.userinterface;

/**
 * Called when the quantity shown by a cart quantity editor changes.
 */
public interface ICartNumChange {

	public abstract void onCartNumChange(double num);

}
