/*
 * Declares one public int constant, _all, fixed at zero.
 */
package com.pellefen.music;

public class BR {
    public static final int _all = 0;
}
