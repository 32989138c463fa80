/*
 * Holds a permission name as a string constant inside a nested class.
 */
package com.allavex.eyesaverbluelightfilter;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.allavex.eyesavernightmode.permission.C2D_MESSAGE";
    }
}
