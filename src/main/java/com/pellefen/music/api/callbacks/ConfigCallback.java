package com.pellefen.music.api.callbacks;

import com.pellefen.music.backend.models.BannerNotification;
import com.pellefen.music.backend.models.DialogNotification;
import com.pellefen.music.backend.models.ProPackage;

/**
 * Receives the app configuration fetched from the config route.
 */
public interface ConfigCallback {
    /**
     * Arguments are positional and many share the String type, so this order must stay the one in
     * which ApiClient.getConfig passes them; swapping two compiles but silently mismatches values.
     */
    void onResult(
            String message,
            String playMode,
            String bannerAdStatus,
            String interstitialAdStatus,
            int proNotificationStatus,
            String dialogNotificationStatus,
            String bannerNotificationStatus,
            String dataFromApiStatus,
            DialogNotification dialogNotification,
            BannerNotification bannerNotification,
            ProPackage proPackage,
            int rewardedAdStatus,
            String rewardedAdTitle,
            String socialMediaStatus,
            String facebook,
            String instagram,
            String youtube,
            String convertBaseUrl,
            String tubUrl,
            String recUrl,
            boolean isTubEnabled,
            boolean isOnlyTub
    );

    void onError(String message);
}
