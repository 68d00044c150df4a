/*
 * Process-wide static holder for the user's weather, city name, address and Android Location; each
 * field stays null until some caller assigns it.
 */
package com.daldevia.model.util;

import android.location.Location;

public class UserLocationData {
    public static Weatherinfo UserWeatherinfo;
    public static String UserCityName;
    public static String Address;
    public static Location UserLocation;
}
