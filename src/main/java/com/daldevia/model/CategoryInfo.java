/*
 * Holds one category-style entry: SysNo, ParentSysNo and StoreSysno as ints, the C3Name and
 * PictureUrl strings, and a ProductCount. The ints default to 0 when unset, so a caller cannot
 * tell an unset ParentSysNo from a stored 0.
 */
package com.daldevia.model;

import java.io.Serializable;

public class CategoryInfo implements Serializable {

    private int SysNo;
    private int ParentSysNo;
    private String C3Name;
    private String PictureUrl;
    private int ProductCount;
    /**
     * Spelled StoreSysno with a lowercase n, unlike SysNo, and the accessor names follow that
     * spelling.
     */
    private int StoreSysno;

    public int getSysNo() {
        return SysNo;
    }

    public void setSysNo(int SysNo) {
        this.SysNo = SysNo;
    }

    public int getParentSysNo() {
        return ParentSysNo;
    }

    public void setParentSysNo(int ParentSysNo) {
        this.ParentSysNo = ParentSysNo;
    }

    public String getC3Name() {
        return C3Name;
    }

    public void setC3Name(String C3Name) {
        this.C3Name = C3Name;
    }

    public String getPictureUrl() {
        return PictureUrl;
    }

    public void setPictureUrl(String PictureUrl) {
        this.PictureUrl = PictureUrl;
    }

    public int getProductCount() {
        return ProductCount;
    }

    public void setProductCount(int ProductCount) {
        this.ProductCount = ProductCount;
    }

    public int getStoreSysno() {
        return StoreSysno;
    }

    public void setStoreSysno(int StoreSysno) {
        this.StoreSysno = StoreSysno;
    }
}
