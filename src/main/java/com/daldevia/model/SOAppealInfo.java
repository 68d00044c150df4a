/*
 * Describes one appeal raised against an ordered product: which order and product, the reason, up
 * to three image URLs, its status and type, and the audit outcome with its time. Its accessors
 * pass values through unchecked. Each numeric code (Status, AppealType, AuditType) sits beside a
 * name string, and nothing in the class keeps the two consistent.
 */
package com.daldevia.model;

import java.io.Serializable;

public class SOAppealInfo implements Serializable {

    /**
     * Unlike Store, the id fields here are strings, so ids compare as text, and leading zeros or
     * spaces are kept.
     */
    private String SysNo;
    private String SOSysNo; //订单系统编号
    private String SOID; //订单ID
    private String ProductSysNo; //产品系统编号
    private String ProductName; //产品名称
    private String ProductImage; //产品图片URL
    private String AppealReason; //申诉理由
    /**
     * An unset Status reads 0, the int default.
     */
    private int Status; //状态
    private String StatusName; //状态名称
    private int AppealType; //申诉类型
    private String AppealTypeName; //申诉类型名称
    private int AuditType; //审核类型
    private String AuditTypeName; //审核类型名称
    private String AuditContent; //审核结果
    /**
     * The three images are separate fields rather than a list, so a fourth image has no place and
     * an unused slot stays null.
     */
    private String imageUrl1; //1号图片
    private String imageUrl2; //2号图片
    private String imageUrl3; //3号图片
    /**
     * Both times are strings in whatever format the caller supplies, and no order between appeal
     * time and audit time is checked.
     */
    private String rowCreateDate; //申诉时间
    private String AuditTime; //审核时间

    public String getSysNo() {
        return SysNo;
    }

    public void setSysNo(String sysNo) {
        SysNo = sysNo;
    }

    /**
     * The accessor pair is getSoSysNo and setSoSysNo while the field is SOSysNo, so JavaBeans
     * tools see the property soSysNo. By contrast, getSOID keeps the property SOID, since a name
     * starting with two capitals is not decapitalized.
     */
    public String getSoSysNo() {
        return SOSysNo;
    }

    public void setSoSysNo(String soSysNo) {
        SOSysNo = soSysNo;
    }

    public String getSOID() {
        return SOID;
    }

    public void setSOID(String sOID) {
        SOID = sOID;
    }

    public String getProductSysNo() {
        return ProductSysNo;
    }

    public void setProductSysNo(String productSysNo) {
        ProductSysNo = productSysNo;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getProductImage() {
        return ProductImage;
    }

    public void setProductImage(String productImage) {
        ProductImage = productImage;
    }

    public String getAppealReason() {
        return AppealReason;
    }

    public void setAppealReason(String appealReason) {
        AppealReason = appealReason;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getStatusName() {
        return StatusName;
    }

    public void setStatusName(String statusName) {
        StatusName = statusName;
    }

    public int getAppealType() {
        return AppealType;
    }

    public void setAppealType(int appealType) {
        AppealType = appealType;
    }

    public String getAppealTypeName() {
        return AppealTypeName;
    }

    public void setAppealTypeName(String appealTypeName) {
        AppealTypeName = appealTypeName;
    }

    public int getAuditType() {
        return AuditType;
    }

    public void setAuditType(int auditType) {
        AuditType = auditType;
    }

    public String getAuditTypeName() {
        return AuditTypeName;
    }

    public void setAuditTypeName(String auditTypeName) {
        AuditTypeName = auditTypeName;
    }

    public String getAuditContent() {
        return AuditContent;
    }

    public void setAuditContent(String auditContent) {
        AuditContent = auditContent;
    }

    public String getImageUrl1() {
        return imageUrl1;
    }

    public void setImageUrl1(String imageUrl1) {
        this.imageUrl1 = imageUrl1;
    }

    public String getImageUrl2() {
        return imageUrl2;
    }

    public void setImageUrl2(String imageUrl2) {
        this.imageUrl2 = imageUrl2;
    }

    public String getImageUrl3() {
        return imageUrl3;
    }

    public void setImageUrl3(String imageUrl3) {
        this.imageUrl3 = imageUrl3;
    }

    public String getRowCreateDate() {
        return rowCreateDate;
    }

    public void setRowCreateDate(String rowCreateDate) {
        this.rowCreateDate = rowCreateDate;
    }

    public String getAuditTime() {
        return AuditTime;
    }

    public void setAuditTime(String auditTime) {
        AuditTime = auditTime;
    }
}
