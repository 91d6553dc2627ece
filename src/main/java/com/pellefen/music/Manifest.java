/*
 * Exposes one permission name string as a nested static constant.
 */
package com.pellefen.music;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.pellefen.music.permission.C2D_MESSAGE";
    }
}
