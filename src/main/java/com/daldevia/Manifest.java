/*
 * Holds the app's custom permission name as a string constant.
 */
package com.daldevia;

public final class Manifest {
    public static final class permission {
        public static final String self_broadcast="com.daldevia.permission.self_broadcast";
    }
}
