/*
 * Pairs each order status code with its display label and also names the codes as string
 * constants. Negative codes are cancellation and return states, while 0 to 9 follow an order from
 * audit through packing, payment, delivery or pickup, and review. The map keys are literals, not
 * the constants, so a new status must be added in both places.
 */
package com.daldevia.model.util;

import java.util.HashMap;

/**
 * OrderStatus
 */

public class OrderStatus {

    /**
     * An anonymous HashMap subclass filled by its instance initializer, hence the
     * serialVersionUID; get returns null for an unlisted code such as "10".
     */
    public static HashMap<String, String> Order_Status = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;

        {
            put("-5", "部分退货");
            put("-4", "用户拒收");
            put("-3", "主管作废");
            put("-2", "客户作废");
            put("-1", "系统作废");
            put("0", "待审核");
            put("1", "待打包");
            put("2", "待支付");
            put("3", "待主管审");
            put("4", "待配送");
            put("5", "待称重");
            put("6", "待自提");
            put("7", "配送完成");
            put("8", "待评价");
            put("9", "已评价");
        }
    };
    /**
     * Example: Order_Status.get(WaitingPay) looks up "2" and returns the awaiting-payment label.
     */
    public static final String EmployeeCancel = "-1";     //系统作废
    public static final String CustomerCancel = "-2";    //客户作废
    public static final String ManagerCancel = "-3";    //主管作废
    public static final String Return = "-4";    //用户拒收
    public static final String PartlyReturn = "-5";    //部分退货
    public static final String WaitingAudit = "0";    //  待审核
    public static final String WaitingOutStock = "1";    //  待打包
    public static final String WaitingPay = "2";    //待支付
    public static final String WaitingManagerAudit = "3";    //待主管审核
    public static final String OutStock = "4";    //待配送
    public static final String Weighing = "5";    //待称重
    public static final String WaitingSelf = "6";    //待自提
    public static final String Finished = "7";    //配送完成
    public static final String WaitingReview = "8";    //待评价
    public static final String Reviewed = "9";    //已评价

}
