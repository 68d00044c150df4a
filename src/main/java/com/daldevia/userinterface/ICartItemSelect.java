package com.daldevia.userinterface;

/**
 * Called when the check box of one cart row is checked or cleared.
 */
public interface ICartItemSelect {

	public abstract void onCartItemSelect(String shoppingCartItemId, double num, boolean isChecked);

}
