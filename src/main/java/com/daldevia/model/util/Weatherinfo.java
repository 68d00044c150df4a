/*
 * Holds a weather description and a temperature, both as plain strings.
 */
package com.daldevia.model.util;

public class Weatherinfo {
    public String Weather;
    public String Temp;
}
