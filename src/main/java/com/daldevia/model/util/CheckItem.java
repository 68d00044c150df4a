/*
 * Pairs an int key with a display string; toString returns only the string, so the item prints as
 * its label.
 */
package com.daldevia.model.util;

public class CheckItem {
    public CheckItem() {
    }

    public CheckItem(int key, String value) {
        Key = key;
        Value = value;
    }

    public int Key;
    public String Value;

    @Override
    public String toString() {
       return Value;
    }
}
