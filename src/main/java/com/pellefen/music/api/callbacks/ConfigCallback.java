package com.pellefen.music.api.callbacks;

import com.pellefen.music.backend.models.BannerNotification;
import com.pellefen.music.backend.models.DialogNotification;
import com.pellefen.music.backend.models.ProPackage;

/**
 * Receives the app configuration fetched from the config route.
 */
public interface ConfigCallback {
    /**
     * Arguments are positional and many share the String type, so callers must keep this order;
     * swapping two compiles but silently mismatches values.
     */
    void onResult(
            String bannerAdsStatus,
            String bannerNotificationStatus,
            String convertBaseUrl,
            String dataFromApiStatus,
            int proNotificationStatus,
            String dialogNotificationStatus,
            String facebook,
            String instagram,
            DialogNotification dialogNotification,
            BannerNotification bannerNotification,
            ProPackage proPackage,
            int rewardedAdStatus,
            String interstitialAdStatus,
            String playMode,
            String recUrl,
            String rewardedAdTitle,
            String socialMediaStatus,
            String tubUrl,
            String youtube,
            String appLanguages,
            boolean isOnlyTub,
            boolean isTubEnabled
    );

    void onError(String message);
}
