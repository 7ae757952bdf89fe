/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.beltenix.escapelite5;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.beltenix.escapelite5.permission.C2D_MESSAGE";
    }
}
