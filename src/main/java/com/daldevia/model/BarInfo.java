/*
 * Holds one record with a SysNo, title, body, tags, two int counters for praise and collect, and a
 * creation time kept as a String. Every field has a plain getter and setter.
 */
package com.daldevia.model;

import java.io.Serializable;

public class BarInfo implements Serializable {

    private int SysNo;
    private String Title;
    private String Body;
    private int PraiseCount;
    private int CollectCount;
    /**
     * Stored as text exactly as supplied; nothing here parses or checks it, so ordering records by
     * time needs parsing by the caller.
     */
    private String CreatedTime;
    private String Tags;

    public int getSysNo() {
        return SysNo;
    }

    public void setSysNo(int SysNo) {
        this.SysNo = SysNo;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getBody() {
        return Body;
    }

    public void setBody(String Body) {
        this.Body = Body;
    }

    public int getPraiseCount() {
        return PraiseCount;
    }

    public void setPraiseCount(int PraiseCount) {
        this.PraiseCount = PraiseCount;
    }

    public int getCollectCount() {
        return CollectCount;
    }

    public void setCollectCount(int CollectCount) {
        this.CollectCount = CollectCount;
    }

    public String getCreatedTime() {
        return CreatedTime;
    }

    public void setCreatedTime(String CreatedTime) {
        this.CreatedTime = CreatedTime;
    }

    public String getTags() {
        return Tags;
    }

    public void setTags(String Tags) {
        this.Tags = Tags;
    }
}
