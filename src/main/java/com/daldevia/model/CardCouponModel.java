/*
 * Groups a tip string with two separate CouponModel lists, ListRedPaper and ListCoupon. The
 * setters store the given list references directly, so later changes to those lists show through
 * the getters.
 */
package com.daldevia.model;

import java.io.Serializable;
import java.util.List;

//卡库和包裹返回数据
public class CardCouponModel implements Serializable{
    private String NewsTip;
    private List<CouponModel> ListRedPaper;

    private List<CouponModel> ListCoupon;

    public String getNewsTip() {
        return NewsTip;
    }

    public void setNewsTip(String newsTip) {
        NewsTip = newsTip;
    }

    public List<CouponModel> getListRedPaper() {
        return ListRedPaper;
    }

    public void setListRedPaper(List<CouponModel> listRedPaper) {
        ListRedPaper = listRedPaper;
    }

    public List<CouponModel> getListCoupon() {
        return ListCoupon;
    }

    public void setListCoupon(List<CouponModel> listCoupon) {
        ListCoupon = listCoupon;
    }
}
