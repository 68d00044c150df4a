/*
 * Wraps one public boolean IsDelete, false until set, which can be read directly or through
 * isIsDelete.
 */
package com.daldevia.model;

public class DeleteInfo {

    public boolean isIsDelete() {
        return IsDelete;
    }

    public void setIsDelete(boolean isDelete) {
        IsDelete = isDelete;
    }

    public boolean IsDelete;
}
