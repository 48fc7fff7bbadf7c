/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package com.eldedex.summulchallenge;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.eldedex.summulchallenge.permission.C2D_MESSAGE";
    }
}
