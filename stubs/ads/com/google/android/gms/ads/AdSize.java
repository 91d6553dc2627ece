// Stand-in for Google Mobile Ads that shows no ad.
package com.google.android.gms.ads;

/**
 * A banner size; only the standard banner is used.
 */
public final class AdSize {

    /**
     * This has no width or height, unlike the library's BANNER, which is 320 by 50.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
