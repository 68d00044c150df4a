/*
 * Aggregates the data for one home page in a single object: a Store, lists of CategoryInfo,
 * ProductInfo, BarInfo and MKTBroadcastModel, a cart count and a tip string. Java serialization
 * writes the nested objects too, so every element type reached must also be Serializable, or
 * writeObject throws NotSerializableException.
 */
package com.daldevia.model;

import java.io.Serializable;
import java.util.List;

public class HomePageInfo implements Serializable{

    /**
     * Named Stores but typed as a single Store, not a list, and the accessors keep that singular
     * type.
     */
    private Store Stores;
    private List<CategoryInfo> HomePageCategoryItem;
    private List<ProductInfo> RecommendProduct;
    private List<BarInfo> FruitsBar;
    /**
     * An int stored with the rest of the page data; it is not derived from any list held here.
     */
    private int ShoppingCartCount;
    private List<MKTBroadcastModel> ListMKTBroadcasts;
    private String HomeTips;

    public Store getStores() {
        return Stores;
    }

    public void setStores(Store stores) {
        Stores = stores;
    }

    public List<CategoryInfo> getHomePageCategoryItem() {
        return HomePageCategoryItem;
    }

    public void setHomePageCategoryItem(List<CategoryInfo> HomePageCategoryItem) {
        this.HomePageCategoryItem = HomePageCategoryItem;
    }

    public List<ProductInfo> getRecommendProduct() {
        return RecommendProduct;
    }

    public void setRecommendProduct(List<ProductInfo> RecommendProduct) {
        this.RecommendProduct = RecommendProduct;
    }

    public List<BarInfo> getFruitsBar() {
        return FruitsBar;
    }

    public void setFruitsBar(List<BarInfo> FruitsBar) {
        this.FruitsBar = FruitsBar;
    }

    public int getShoppingCartCount() {
        return ShoppingCartCount;
    }

    public void setShoppingCartCount(int ShoppingCartCount) {
        this.ShoppingCartCount = ShoppingCartCount;
    }

    public List<MKTBroadcastModel> getListMKTBroadcasts() {
        return ListMKTBroadcasts;
    }

    public void setListMKTBroadcasts(List<MKTBroadcastModel> listMKTBroadcasts) {
        ListMKTBroadcasts = listMKTBroadcasts;
    }

    public String getHomeTips() {
        return HomeTips;
    }

    public void setHomeTips(String homeTips) {
        HomeTips = homeTips;
    }
}
