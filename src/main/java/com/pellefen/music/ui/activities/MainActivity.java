/*
 * Builds the main screen in a fixed order: shared Config and PM state first, then the layout
 * binding, the fragment and tab controllers, the ads and the player and save views, and last an
 * asynchronous configuration fetch whose callback loads the banner and opens Home. The fetch
 * writes its answer into Config, which loadBannerAd and later screens read. PM's download thread
 * reports finished saves through notifySaveTaskCompleted, which raises a per-type unvisited count
 * in the activity's private preferences. showNewMusicCounter sums those counts into the badge on
 * the music tab. Permission results for a waiting tab are handled here, and every result is then
 * passed on to BaseMusicActivity.
 */
package com.pellefen.music.ui.activities;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pellefen.music.Config;
import com.pellefen.music.R;
import com.pellefen.music.api.ApiClient;
import com.pellefen.music.api.callbacks.ConfigCallback;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.models.BannerNotification;
import com.pellefen.music.backend.models.DialogNotification;
import com.pellefen.music.backend.models.ProPackage;
import com.pellefen.music.backend.models.SaveTask;
import com.pellefen.music.databinding.ActivityMainBinding;
import com.pellefen.music.ui.controllers.FragmentController;
import com.pellefen.music.ui.controllers.MainViewController;
import com.pellefen.music.ui.core.BaseMusicActivity;
import com.pellefen.music.ui.dialogs.NotificationDialog;

/**
 * The launcher: sets up Config and PM, joins the five bottom tabs to the fragments, fetches the
 * app configuration from the API and then shows the Home tab.
 */
public class MainActivity extends BaseMusicActivity {

    /**
     * One ad unit id serves both the interstitial and the banner.
     */
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    public ActivityMainBinding binding;
    public FragmentController fragmentController;
    public MainViewController mainViewController;
    public InterstitialAd downloadInterstitialAd;
    private AdView bannerAdView;

    @Override
    protected void onCreate() {
        // Runs before BaseMusicActivity subscribes this activity to PM.
        Config.init();
        // When no PM exists yet it is created. When one is left from an earlier activity, set
        // hands it this activity instead of building a second one.
        if (PM.get() == null) {
            PM.init(this);
        } else {
            PM.set(this);
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);

        // The controller must know its container, fragment manager and activity before it is
        // handed to MainViewController below.
        fragmentController = new FragmentController()
                .setRootViewId(R.id.FragmentContainer)
                .setFragmentManager(getSupportFragmentManager())
                .setActivity(this);

        mainViewController = new MainViewController()
                .setFragmentController(fragmentController)
                .setTabs(new LinearLayout[]{binding.tabExplore, binding.tabMusics, binding.tabHome, binding.tabSearch, binding.tabPro}, binding, this);
        // Tabs are listed in screen order, so index 2 is tabHome. Home is highlighted at once,
        // although its fragment is only shown after the fetch.
        mainViewController.setActiveTab(2);

        // The interstitial only gets its unit here; it is loaded after the fetch, when Config
        // allows it.
        downloadInterstitialAd = new InterstitialAd(this);
        downloadInterstitialAd.setAdUnitId(AD_UNIT_ID);
        // The banner view joins the container now, but it is only loaded or hidden in
        // loadBannerAd.
        bannerAdView = new AdView(this);
        bannerAdView.setAdSize(AdSize.BANNER);
        bannerAdView.setAdUnitId(AD_UNIT_ID);
        binding.BannerContainer.addView(bannerAdView);

        // Shows the badge from counts stored in earlier sessions.
        showNewMusicCounter();

        setPlayerView(binding.SmallPlayer);
        setDownloadView(binding.DownloadView);

        // Home waits for the configuration, because it reads Config when it is first built.
        fetchConfig(() -> {
            // Runs on success and on error, so Home always opens, using the previous Config values
            // when the fetch fails.
            loadBannerAd();
            fragmentController.setActiveFragment(FragmentController.FragmentType.HOME_FRAGMENT);
        });
    }

    /**
     * Back from the first screen leaves the app instead of emptying the container.
     */
    @Override
    public void onBackPressed() {
        // The check is also true with no entries at all, so back closes the app in that case too.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * String statuses are on when "1".
     */
    private static boolean isOn(String status) {
        // Comparing from the literal side makes a null status count as off instead of throwing.
        return "1".equals(status);
    }

    /**
     * Turns a missing API string into an empty one, so the Config texts set through it are not
     * null.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    /**
     * Fetches the configuration into Config, shows a new dialog notification, then runs the
     * callback on the main thread. The callback also runs when the fetch fails, with the Config
     * values kept as they were.
     */
    public void fetchConfig(Runnable callback) {
        ApiClient.getConfig(new ConfigCallback() {
            @Override
            public void onResult(String message, String playMode, String bannerAdStatus, String interstitialAdStatus,
                                 int proNotificationStatus, String dialogNotificationStatus,
                                 String bannerNotificationStatus, String dataFromApiStatus,
                                 DialogNotification dialogNotification, BannerNotification bannerNotification,
                                 ProPackage proPackage, int rewardedAdStatus, String rewardedAdTitle,
                                 String socialMediaStatus, String facebook, String instagram, String youtube,
                                 String convertBaseUrl, String tubUrl, String recUrl,
                                 boolean isTubEnabled, boolean isOnlyTub) {
                // Each string flag goes through isOn, so any value other than "1", null included,
                // switches the feature off.
                Config.setMusicPlayerMode(isOn(playMode));
                Config.setBannerAdVisible(isOn(bannerAdStatus));
                Config.setInterstitialAdVisible(isOn(interstitialAdStatus));
                // The int statuses are intervals too: 0 is off, n shows the pro offer every n saves
                // and gives n free saves per rewarded ad.
                Config.setProPackage(proPackage);
                Config.setProPackageInterval(proNotificationStatus);
                // Pro needs both a positive interval and a package to offer. For example, status 3
                // with a null package keeps it off.
                Config.setProEnabled(proNotificationStatus > 0 && proPackage != null);
                Config.setRewardedAdInterval(rewardedAdStatus);
                // A status of 0 or less disables rewarded ads, while the interval above is still
                // stored.
                Config.setRewardedAdEnabled(rewardedAdStatus > 0);
                Config.setRewardedAdTitle(text(rewardedAdTitle));
                Config.setBannerNotification(bannerNotification);
                Config.setBannerNotificationEnabled(isOn(bannerNotificationStatus) && bannerNotification != null);
                Config.setShowWebviews(isOn(dataFromApiStatus));
                Config.setSocialsVisible(isOn(socialMediaStatus));
                Config.setSocials(text(facebook), text(instagram), text(youtube));
                // An empty or missing URL keeps the convert base URL that Config already had.
                if (convertBaseUrl != null && convertBaseUrl.length() > 0) {
                    Config.setConvertBaseUrl(convertBaseUrl);
                }
                Config.setPlayWithTub(isTubEnabled);

                // An ad that is already loaded is not requested again, so a later fetch does not
                // replace one still waiting to be shown.
                if (Config.isInterstitialAdVisible() && !downloadInterstitialAd.isLoaded()) {
                    downloadInterstitialAd.loadAd(new AdRequest.Builder().build());
                }

                // The id of the last dialog notification stored under this key, or -1 when none is
                // stored. A dialog shows only when its id is greater; with 4 stored, id 5 shows
                // and id 4 does not.
                long shownId = getPreferences(MODE_PRIVATE).getLong(Config.PREFS_DIALOG_NOTIFICATION_ID, -1L);
                if (isOn(dialogNotificationStatus) && dialogNotification != null && dialogNotification.getId() > shownId) {
                    new NotificationDialog(MainActivity.this, dialogNotification).show();
                }

                // The callback runs last, after every Config value above has been set.
                callback.run();
            }

            @Override
            public void onError(String message) {
                // Config keeps its earlier values, and the callback still runs so Home is opened
                // anyway.
                Toast.makeText(MainActivity.this, "Sunucuya ulaşılamadı", Toast.LENGTH_SHORT).show();
                callback.run();
            }
        });
    }

    public void loadBannerAd() {
        // This runs after the fetch, so the banner follows the fetched flag. GONE frees the
        // container's space when banners are off.
        if (Config.isBannerAdVisible()) {
            binding.BannerContainer.setVisibility(View.VISIBLE);
            bannerAdView.loadAd(new AdRequest.Builder().build());
        } else {
            binding.BannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Called from PM's download thread when a save has finished: counts it as unvisited by its
     * type and shows the total on the music tab.
     */
    public void notifySaveTaskCompleted(SaveTask saveTask) {
        // MP4 saves count under their own key; every other task type counts as MP3.
        String key = saveTask.getTaskType() == SaveTask.TaskType.MP4
                ? Config.PREFS_UNVISITED_MP4_DOWNLOAD_COUNT : Config.PREFS_UNVISITED_MP3_DOWNLOAD_COUNT;
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // commit writes synchronously on the download thread, so the new count is stored before
        // the badge reads it on the UI thread.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit();
        // The badge is a view, so it is updated on the UI thread.
        runOnUiThread(this::showNewMusicCounter);
    }

    /**
     * Counts below 10 get a space on each side, as MusicsFragment shows them.
     */
    @SuppressLint("DefaultLocale")
    private void showNewMusicCounter() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // MP3 and MP4 counts show together; for example, 3 and 4 give 7.
        int count = prefs.getInt(Config.PREFS_UNVISITED_MP3_DOWNLOAD_COUNT, 0)
                + prefs.getInt(Config.PREFS_UNVISITED_MP4_DOWNLOAD_COUNT, 0);
        if (count > 0) {
            // count / 10 is 0 for 1 to 9, so 7 becomes " 7 " while 12 stays "12".
            binding.newMusicCounter.setText(String.format(count / 10 <= 0 ? " %d " : "%d", count));
            binding.newMusicCounter.setVisibility(View.VISIBLE);
        } else {
            // A count of zero hides the badge rather than showing 0.
            binding.newMusicCounter.setVisibility(View.GONE);
        }
    }

    /**
     * Resumes what waited for the storage permission: a tab (pendingType 0) here, a save (1 and 2)
     * in BaseMusicActivity, which resets pendingType to -1 either way.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PM pm = PM.get();
        // Only requests that PM marked as waiting for a tab are handled here. pendingType is read
        // before super, which resets it.
        if (requestCode == PM.PERMISSION_REQUEST_CODE && pm.pendingType == 0) {
            // An empty result array, as when the request is interrupted, counts as a refusal.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "İzinler alınamadı. Müziklerinize erişebilmemiz için bu izinlere ihtiyacımız var.", Toast.LENGTH_LONG).show();
            } else if (pm.pendingTabIndex == 1) {
                // A granted tab 1 opens the music list and highlights its tab.
                mainViewController.setActiveTab(1);
                fragmentController.setActiveFragment(FragmentController.FragmentType.MUSICS_FRAGMENT);
            } else if (pm.pendingTabIndex == 2) {
                mainViewController.setActiveTab(2);
                fragmentController.setActiveFragment(FragmentController.FragmentType.CONFIG_FRAGMENT);
            }
        }
        // Called last for every request. BaseMusicActivity resumes saves and resets pendingType,
        // which would hide the tab case above if it ran first.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
