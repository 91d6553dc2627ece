// Stand-in for Google Mobile Ads that shows no ad.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that loads at once and shows nothing. As with the real ad, one load serves
 * one show.
 */
public class InterstitialAd {

    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        // This is loaded at once, where the library loads over the network and may fail.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
