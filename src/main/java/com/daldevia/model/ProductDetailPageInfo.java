/*
 * Bundles what a product detail page needs (the product, its pictures, HTML description, top
 * review, browsing history and collected flag) into one bean. Unlike the ProductInfo and
 * ProductRemarkInfo types it holds, this bean is not Serializable.
 */
package com.daldevia.model;

import java.util.List;

/**
 * 产品详情页。
 */
public class ProductDetailPageInfo{
	private List<String> PictureUrls; //产品多图
	private ProductInfo Product; //产品信息
	/**
	 * The HTML is held as raw text, and nothing here escapes or checks it, so it is returned
	 * exactly as stored.
	 */
	private String ProductDesc; //产品描述的HTML字符
	private ProductRemarkInfo ProductRemark; //排行第一的评价信息
	private List<ProductInfo> SeeProducts; //浏览历史产品信息列表
	private boolean IsCollectItem; //判断该产品是否为用户收藏的产品。True为是，false为否
	public List<String> getPictureUrls() {
		return PictureUrls;
	}
	public void setPictureUrls(List<String> pictureUrls) {
		PictureUrls = pictureUrls;
	}
	public ProductInfo getProduct() {
		return Product;
	}
	public void setProduct(ProductInfo product) {
		Product = product;
	}
	public String getProductDesc() {
		return ProductDesc;
	}
	public void setProductDesc(String productDesc) {
		ProductDesc = productDesc;
	}
	public ProductRemarkInfo getProductRemark() {
		return ProductRemark;
	}
	public void setProductRemark(ProductRemarkInfo productRemark) {
		ProductRemark = productRemark;
	}
	public List<ProductInfo> getSeeProducts() {
		return SeeProducts;
	}
	public void setSeeProducts(List<ProductInfo> seeProducts) {
		SeeProducts = seeProducts;
	}
	public boolean isIsCollectItem() {
		return IsCollectItem;
	}
	public void setIsCollectItem(boolean isCollectItem) {
		IsCollectItem = isCollectItem;
	}
	
}
