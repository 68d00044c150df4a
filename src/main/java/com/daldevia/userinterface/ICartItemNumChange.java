package com.daldevia.userinterface;

/**
 * Called when the quantity of one cart row changes; num 0 means the row is deleted.
 */
public interface ICartItemNumChange {

	public abstract void onCartItemNumChange(String shoppingCartItemId, double num);

}
