/*
 * Holds one broadcast entry with six String fields: title, contents, target type, URL, business
 * number and note. Nothing here reads TargetType to decide how Url or BusinessNo is used, so that
 * choice is left to callers.
 */
package com.daldevia.model;

import java.io.Serializable;

/**
 * Serializable, as it is held inside HomePageInfo.
 */
public class MKTBroadcastModel implements Serializable {

    /**
     * No serialVersionUID is declared, so any change to these fields changes the derived one and
     * breaks reading copies serialized earlier.
     */
    private String Title;
    private String Contents;
    private String TargetType;
    private String Url;
    private String BusinessNo;
    private String Note;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getContents() {
        return Contents;
    }

    public void setContents(String Contents) {
        this.Contents = Contents;
    }

    public String getTargetType() {
        return TargetType;
    }

    public void setTargetType(String TargetType) {
        this.TargetType = TargetType;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String Url) {
        this.Url = Url;
    }

    public String getBusinessNo() {
        return BusinessNo;
    }

    public void setBusinessNo(String BusinessNo) {
        this.BusinessNo = BusinessNo;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String Note) {
        this.Note = Note;
    }
}
