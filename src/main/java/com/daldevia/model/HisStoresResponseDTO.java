/*
 * Pairs a list of Store with an AllCount int. The count is stored separately from the list, so it
 * can differ from HisStores.size().
 */
package com.daldevia.model;

import java.util.List;

public class HisStoresResponseDTO {

    private int AllCount;
    private List<Store> HisStores;

    public int getAllCount() {
        return AllCount;
    }

    public void setAllCount(int AllCount) {
        this.AllCount = AllCount;
    }

    public List<Store> getHisStores() {
        return HisStores;
    }

    public void setHisStores(List<Store> HisStores) {
        this.HisStores = HisStores;
    }

}
