/*
 * Describes one product for listings and detail views: ids, name, picture, price, unit,
 * recommendation and season flags, tag, promotion text, eating and storage notes, and sales and
 * review figures. It is a serializable bean of private fields with pass-through accessors, so no
 * value is validated or derived.
 */
package com.daldevia.model;

import java.io.Serializable;

public class ProductInfo implements Serializable{
	private int SysNo;
	private String ProductID;
	private int C3SysNo;
	private String ProductName; //产品名称
	private String PictureUrl; //产品图片
	private int Price; //产品价格
	private String DenominatedUnit; //产品购买单位
	private boolean IsRecommend; //是否为今日推荐
	private boolean IsSeason;
	private String ProductTag;
	private String PromotionDesc;
	private String EdibleAndSave;
	/**
	 * SalesCount and ReviewCount are strings while ReviewScore is an int, so callers must parse
	 * the counts before any arithmetic, and a non-numeric value is stored as given.
	 */
	private String SalesCount;
	private String ReviewCount; //分享心情评论数量
	private int ReviewScore;
	public int getSysNo() {
		return SysNo;
	}
	public void setSysNo(int sysNo) {
		SysNo = sysNo;
	}
	public String getProductID() {
		return ProductID;
	}
	public void setProductID(String productID) {
		ProductID = productID;
	}
	/**
	 * Under JavaBeans naming, getC3SysNo gives the property c3SysNo, because only names whose
	 * first two letters are both capitals keep their case; the field itself stays C3SysNo.
	 */
	public int getC3SysNo() {
		return C3SysNo;
	}
	public void setC3SysNo(int c3SysNo) {
		C3SysNo = c3SysNo;
	}
	public String getProductName() {
		return ProductName;
	}
	public void setProductName(String productName) {
		ProductName = productName;
	}
	public String getPictureUrl() {
		return PictureUrl;
	}
	public void setPictureUrl(String pictureUrl) {
		PictureUrl = pictureUrl;
	}
	public int getPrice() {
		return Price;
	}
	public void setPrice(int price) {
		Price = price;
	}
	public String getDenominatedUnit() {
		return DenominatedUnit;
	}
	public void setDenominatedUnit(String denominatedUnit) {
		DenominatedUnit = denominatedUnit;
	}
	/**
	 * Because the boolean getter is isIsRecommend, introspection names the property isRecommend,
	 * not recommend.
	 */
	public boolean isIsRecommend() {
		return IsRecommend;
	}
	public void setIsRecommend(boolean isRecommend) {
		IsRecommend = isRecommend;
	}
	public boolean isIsSeason() {
		return IsSeason;
	}
	public void setIsSeason(boolean isSeason) {
		IsSeason = isSeason;
	}
	public String getProductTag() {
		return ProductTag;
	}
	public void setProductTag(String productTag) {
		ProductTag = productTag;
	}
	public String getPromotionDesc() {
		return PromotionDesc;
	}
	public void setPromotionDesc(String promotionDesc) {
		PromotionDesc = promotionDesc;
	}
	public String getEdibleAndSave() {
		return EdibleAndSave;
	}
	public void setEdibleAndSave(String edibleAndSave) {
		EdibleAndSave = edibleAndSave;
	}
	public String getSalesCount() {
		return SalesCount;
	}
	public void setSalesCount(String salesCount) {
		SalesCount = salesCount;
	}
	public String getReviewCount() {
		return ReviewCount;
	}
	public void setReviewCount(String reviewCount) {
		ReviewCount = reviewCount;
	}
	public int getReviewScore() {
		return ReviewScore;
	}
	public void setReviewScore(int reviewScore) {
		ReviewScore = reviewScore;
	}
	
}
