// Stand-in for Google Mobile Ads that shows no ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {

    private MobileAds() {
    }

    /**
     * A new ad for each caller, so one screen destroying its ad leaves another's alone.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // The library instead returns one shared instance.
        return new RewardedVideoAd();
    }
}
