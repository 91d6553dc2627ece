// Stand-in for Google Mobile Ads that shows no ad.
package com.google.android.gms.ads.reward;

/**
 * The reward handed to onRewarded. The app reads nothing from it.
 */
public interface RewardItem {
}
