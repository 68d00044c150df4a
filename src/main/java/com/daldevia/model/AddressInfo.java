/*
 * Holds one address record as a mutable bean: SysNo and IsDefault as ints, plus Strings for the
 * area number and name, address text, cell phone, contact and zip. Each getter returns the field
 * as stored, with no validation or formatting, so the String fields stay null until set.
 */
package com.daldevia.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape; adding,
 * removing or retyping a field makes copies serialized earlier unreadable.
 */
public class AddressInfo implements Serializable {

    private int SysNo;
    private String AreaSysNo;
    private String AreaName;
    private String Address;
    private String CellPhone;
    private String Contact;
    private String Zip;
    private int IsDefault;

    public int getSysNo() {
        return SysNo;
    }

    public void setSysNo(int SysNo) {
        this.SysNo = SysNo;
    }

    public String getAreaSysNo() {
        return AreaSysNo;
    }

    public void setAreaSysNo(String AreaSysNo) {
        this.AreaSysNo = AreaSysNo;
    }

    public String getAreaName() {
        return AreaName;
    }

    public void setAreaName(String AreaName) {
        this.AreaName = AreaName;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getCellPhone() {
        return CellPhone;
    }

    public void setCellPhone(String CellPhone) {
        this.CellPhone = CellPhone;
    }

    public String getContact() {
        return Contact;
    }

    public void setContact(String Contact) {
        this.Contact = Contact;
    }

    public String getZip() {
        return Zip;
    }

    public void setZip(String Zip) {
        this.Zip = Zip;
    }

    public int isIsDefault() {
        return IsDefault;
    }

    public void setIsDefault(int IsDefault) {
        this.IsDefault = IsDefault;
    }
}
