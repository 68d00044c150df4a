/*
 * Holds the full view of one order for display: identifiers, creation time, ship and pay type,
 * store, memo, coupon result, the ordered lines, receiver, delivery person and the money figures.
 * Its getters and setters pass values through without checks or derivation, so SOAmt is never
 * computed here from TransFee, ProductTotalPrice and CouponAmt.
 */
package com.daldevia.model;

import java.io.Serializable;
import java.util.List;

public class OrderDetailInfo implements Serializable{
    /**
     * The time is kept as text, so no date format is enforced and the string comes back exactly as
     * it was set.
     */
    private String rowCreateDate;//下单时间
    private String ShipType;
    private String SOID;
    private String SOSysNo;
    private String OrderFromStatus;
    private Store StoreInfo;
    private String Memo;
    private CreateSoCouponResponseDto SoCouponInfo;
    private List<CartItemInfo> OrderFromProducts;
    /**
     * The field shares its name with its type; in the setter's parameter list the simple name
     * still resolves to the type, because Java keeps type and variable names apart.
     */
    private ReceiveInfo ReceiveInfo;
    private int TransFee;
	private int ProductTotalPrice;
    private int ProductCount;
    private String PayType;
    private int CouponAmt;//优惠券
    /**
     * This amount is stored independently of the other amounts, and an unset int reads 0, which
     * cannot be told apart from a real zero.
     */
    private int SOAmt;
    /**
     * OrderFromStatus and OrderStatusName are separate strings, and nothing here ties one to the
     * other.
     */
    private String OrderStatusName;
    private DeliveryUserDTO DeliveryUserInfo;
    private boolean IsCanAppeal;
    /**
     * Because the getter is getIsCanAppeal, JavaBeans introspection names the property
     * isCanAppeal; the value reads false until it is set.
     */
    public boolean getIsCanAppeal() {
		return IsCanAppeal;
	}
	public void setIsCanAppeal(boolean isCanAppeal) {
		IsCanAppeal = isCanAppeal;
	}
	public CreateSoCouponResponseDto getSoCouponInfo() {
		return SoCouponInfo;
	}
	public void setSoCouponInfo(CreateSoCouponResponseDto soCouponInfo) {
		SoCouponInfo = soCouponInfo;
	}
    public int getProductCount() {
		return ProductCount;
	}
	public void setProductCount(int productCount) {
		ProductCount = productCount;
	}
	public String getSOID() {
		return SOID;
	}
	public void setSOID(String sOID) {
		SOID = sOID;
	}
	public Store getStoreInfo() {
		return StoreInfo;
	}
	public void setStoreInfo(Store storeInfo) {
		StoreInfo = storeInfo;
	}
	public String getMemo() {
		return Memo;
	}
	public void setMemo(String memo) {
		Memo = memo;
	}
	public String getShipType() {
		return ShipType;
	}
	public void setShipType(String shipType) {
		ShipType = shipType;
	}
	public String getSOSysNo() {
		return SOSysNo;
	}
	public void setSOSysNo(String sOSysNo) {
		SOSysNo = sOSysNo;
	}
	public ReceiveInfo getReceiveInfo() {
		return ReceiveInfo;
	}
	public void setReceiveInfo(ReceiveInfo receiveInfo) {
		ReceiveInfo = receiveInfo;
	}
	public List<CartItemInfo> getOrderFromProducts() {
		return OrderFromProducts;
	}
	public void setOrderFromProducts(List<CartItemInfo> orderFromProducts) {
		OrderFromProducts = orderFromProducts;
	}
	public int getProductTotalPrice() {
		return ProductTotalPrice;
	}
	public void setProductTotalPrice(int productTotalPrice) {
		ProductTotalPrice = productTotalPrice;
	}
	public String getOrderFromStatus() {
		return OrderFromStatus;
	}
	public void setOrderFromStatus(String orderFromStatus) {
		OrderFromStatus = orderFromStatus;
	}
	public int getTransFee() {
		return TransFee;
	}
	public void setTransFee(int transFee) {
		TransFee = transFee;
	}
	public String getPayType() {
		return PayType;
	}
	public void setPayType(String payType) {
		PayType = payType;
	}
	public String getRowCreateDate() {
		return rowCreateDate;
	}
	public void setRowCreateDate(String rowCreateDate) {
		this.rowCreateDate = rowCreateDate;
	}
	public int getCouponAmt() {
		return CouponAmt;
	}
	public void setCouponAmt(int couponAmt) {
		CouponAmt = couponAmt;
	}
	public int getSOAmt() {
		return SOAmt;
	}
	public void setSOAmt(int sOAmt) {
		SOAmt = sOAmt;
	}
	public String getOrderStatusName() {
		return OrderStatusName;
	}
	public void setOrderStatusName(String orderStatusName) {
		OrderStatusName = orderStatusName;
	}
	public DeliveryUserDTO getDeliveryUserInfo() {
		return DeliveryUserInfo;
	}
	public void setDeliveryUserInfo(DeliveryUserDTO deliveryUserInfo) {
		DeliveryUserInfo = deliveryUserInfo;
	}
	
}
