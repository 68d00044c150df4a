/*
 * Gathers what a checkout page shows into one serializable bean: shipping and payment options, a
 * news tip, the customer address, the cart lines being bought, their count and total, a coupon and
 * customer usage data. Setters store the references they are handed rather than copies, so a list
 * passed in stays shared with the caller, and later changes to it show through the getter.
 */
package com.daldevia.model;

import java.io.Serializable;
import java.util.List;

/*
 * 结算页面
*/
public class OrderConfirmInfo implements Serializable{
	private List<ShipTypeInfo> ListShipTypes;
	private List<PayTypeInfo> ListPayTypes;
	private String NewsTip;
	private AddressInfo Customer_Address;
	private List<CartItemInfo> BuyProducts;
	/**
	 * ProductCount and ProductTotalPrice are kept on their own and are not worked out from
	 * BuyProducts here, so whoever fills the bean must keep them in step with the list.
	 */
	private int ProductCount;
	private int ProductTotalPrice;
	private CardCouponModel CardCoupon;
	private CustomerUsedDTO CustomerUsed;
	public List<ShipTypeInfo> getListShipTypes() {
		return ListShipTypes;
	}
	public CustomerUsedDTO getCustomerUsed() {
		return CustomerUsed;
	}
	public void setCustomerUsed(CustomerUsedDTO customerUsed) {
		CustomerUsed = customerUsed;
	}
	public void setListShipTypes(List<ShipTypeInfo> listShipTypes) {
		ListShipTypes = listShipTypes;
	}
	public List<PayTypeInfo> getListPayTypes() {
		return ListPayTypes;
	}
	public void setListPayTypes(List<PayTypeInfo> listPayTypes) {
		ListPayTypes = listPayTypes;
	}
	public String getNewsTip() {
		return NewsTip;
	}
	public void setNewsTip(String newsTip) {
		NewsTip = newsTip;
	}
	public AddressInfo getCustomer_Address() {
		return Customer_Address;
	}
	public void setCustomer_Address(AddressInfo customer_Address) {
		Customer_Address = customer_Address;
	}
	public List<CartItemInfo> getBuyProducts() {
		return BuyProducts;
	}
	public void setBuyProducts(List<CartItemInfo> buyProducts) {
		BuyProducts = buyProducts;
	}
	public int getProductCount() {
		return ProductCount;
	}
	public void setProductCount(int productCount) {
		ProductCount = productCount;
	}
	public int getProductTotalPrice() {
		return ProductTotalPrice;
	}
	public void setProductTotalPrice(int productTotalPrice) {
		ProductTotalPrice = productTotalPrice;
	}
	public CardCouponModel getCardCoupon() {
		return CardCoupon;
	}
	public void setCardCoupon(CardCouponModel cardCoupon) {
		CardCoupon = cardCoupon;
	}
	
}
