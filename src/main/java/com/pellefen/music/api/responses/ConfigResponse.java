/*
 * Gson reads the config reply into this object. The top level holds success and message. Under
 * content it holds a flat set of feature switches, ad and notification statuses, social links,
 * service URLs and three nested model objects. The JSON keys mix snake_case and camelCase, so each
 * field's SerializedName, not its Java name, must match the server's key. Most statuses are
 * strings. Pro notification status and rewarded ad status are ints, and the two tub flags are
 * booleans, so a missing key leaves those at 0 or false rather than null.
 */
package com.pellefen.music.api.responses;

import com.pellefen.music.backend.models.BannerNotification;
import com.pellefen.music.backend.models.DialogNotification;
import com.pellefen.music.backend.models.ProPackage;
import com.google.gson.annotations.SerializedName;

public class ConfigResponse {

    @SerializedName("success")
    public boolean success;

    @SerializedName("message")
    public String message;

    @SerializedName("content")
    public Content content;

    public class Content {


        /**
         * These string statuses are compared as text by whoever reads them; Gson does not check
         * their values.
         */
        @SerializedName("status_banner_ad")
        public String bannerAdStatus;

        @SerializedName("status_banner_notification")
        public String bannerNotificationStatus;

        @SerializedName("convert_base_url")
        public String convertBaseUrl;

        @SerializedName("status_data_from_api")
        public String dataFromApiStatus;

        @SerializedName("status_pro_notification")
        public int proNotificationStatus;

        @SerializedName("status_dialog_notification")
        public String dialogNotificationStatus;

        @SerializedName("facebook")
        public String facebook;

        @SerializedName("instagram")
        public String instagram;

        /**
         * The three nested objects are parsed by their own model classes and stay null when their
         * key is absent.
         */
        @SerializedName("data_dialog_notification")
        public DialogNotification dialogNotification;

        @SerializedName("data_banner_notification")
        public BannerNotification bannerNotification;

        @SerializedName("data_pro")
        public ProPackage proPackage;

        @SerializedName("status_rewarded_ad")
        public int rewardedAdStatus;

        @SerializedName("status_interstitial_ad")
        public String interstitialAdStatus;

        @SerializedName("play_mode")
        public String playMode;

        /**
         * recUrl, tubUrl, isOnlyTub and isTubEnabled use camelCase keys, unlike the snake_case
         * keys around them.
         */
        @SerializedName("recUrl")
        public String recUrl;

        @SerializedName("rewarded_ad_title")
        public String rewardedAdTitle;

        @SerializedName("status_social_media")
        public String socialMediaStatus;

        @SerializedName("tubUrl")
        public String tubUrl;

        @SerializedName("youtube")
        public String youtube;

        @SerializedName("isOnlyTub")
        public boolean isOnlyTub;

        @SerializedName("isTubEnabled")
        public boolean isTubEnabled;

    }
}
