// Stand-in for Google Mobile Ads that shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner that stays empty: it has no content, so it takes no space, and loading fetches nothing.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * This requests nothing, unlike the library's AdView, which fetches an ad over the network.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
