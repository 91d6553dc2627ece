package com.pellefen.music.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pellefen.music.Config;
import com.pellefen.music.R;
import com.pellefen.music.api.ApiClient;
import com.pellefen.music.api.callbacks.DetailsCallback;
import com.pellefen.music.backend.PM;
import com.pellefen.music.backend.models.BannerNotification;
import com.pellefen.music.backend.models.Playlist;
import com.pellefen.music.backend.models.ProPackage;
import com.pellefen.music.backend.models.Song;
import com.pellefen.music.backend.utils.SongDownloadStatus;
import com.pellefen.music.databinding.FragmentHomeBinding;
import com.pellefen.music.ui.GlideApp;
import com.pellefen.music.ui.activities.CopyrightsActivity;
import com.pellefen.music.ui.activities.FeedbacksActivity;
import com.pellefen.music.ui.activities.MainActivity;
import com.pellefen.music.ui.activities.PrivacyActivity;
import com.pellefen.music.ui.controllers.FragmentController;
import com.pellefen.music.ui.dialogs.AreYouSureDialog;
import com.pellefen.music.ui.dialogs.MessageDialog;
import com.pellefen.music.ui.dialogs.ProDialog;
import com.pellefen.music.ui.dialogs.ProgressDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class HomeFragment extends Fragment {

  /**
   * Generated binding for fragment_home, set once in onCreateView and reused with rootView
   * whenever the view is created again.
   */
  private FragmentHomeBinding binding;

  private MainActivity activity;

  /**
   * Cached root view; when non-null, onCreateView skips inflation and listener wiring and only
   * reruns the Config-driven section checks.
   */
  private View rootView;

  /**
   * Loading dialog created by showRewardedVideo; the ad listener dismisses it when the ad loads or
   * fails to load. Null until the first request.
   */
  private ProgressDialog progressDialog = null;

  public RewardedVideoAd rewardedVideoAd;

  /**
   * Set when setupRewardedAd runs before onStart; onStart then calls it again with the current
   * Config title and clears the flag. shouldLoadPro and shouldLoadBannerNotification work the same
   * way for their sections.
   */
  private boolean shouldLoadRewardedAd = false;

  private boolean shouldLoadPro = false;

  private boolean shouldLoadBannerNotification = false;

  /**
   * True from onStart until onStop; the setup methods touch the views only while it is true.
   */
  private boolean isRunning = false;

  private MainActivity activity() {
    return activity;
  }

  private FragmentHomeBinding binding() {
    return binding;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // A recreated view returns the same rootView, so the listeners below are attached only once
    // and stay attached.
    if (rootView == null) {
      activity = (MainActivity) getActivity();
      binding = DataBindingUtil.inflate(inflater, R.layout.fragment_home, container, false);
      rootView = binding().getRoot();

      // The ad instance must exist before onResume, onPause and onDestroy forward events to it.
      initializeRewardedVideoAd();

      binding().FeedbackButton.setOnClickListener(view -> {
        Intent feedbacks = new Intent(activity(), FeedbacksActivity.class);
        activity().startActivity(feedbacks);
      });

      binding().CopyrightButton.setOnClickListener(view -> {
        Intent intent = new Intent(activity(), CopyrightsActivity.class);
        activity().startActivity(intent);
      });

      binding().RateButton.setOnClickListener(v -> {
        // Tries the store app's market: scheme first; if no activity handles it, the catch opens
        // the same package page over http.
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it in a separate task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
        }
      });

      binding().PolicyButton.setOnClickListener(view -> {
        Intent intent = new Intent(activity(), PrivacyActivity.class);
        activity().startActivity(intent);
      });

      binding().btnConfig.setOnClickListener(view -> {
        // Without permissions, tab index 2 and type 0 are stored in PM and permissions are
        // requested instead of opening the config screen.
        if (PM.isPermissionsAreNotGranted(activity())) {
          PM.get().pendingTabIndex = 2;
          PM.get().pendingType = 0;
          PM.askForPermissions(activity());
        } else {
          activity().fragmentController.setActiveFragment(FragmentController.FragmentType.CONFIG_FRAGMENT);
        }
      });

      if (Config.isSocialsVisible()) {

        binding().btnFacebook.setOnClickListener(view -> {
          Intent intent;
          try {
            activity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            // Config FACEBOOK holds two space-separated tokens: the first is the page id for the
            // app link, the second the path for the web URL.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + Config.get().FACEBOOK.split(" ")[0]));
          } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + Config.get().FACEBOOK.split(" ")[1]));
          }
          activity().startActivity(intent);
        });

        binding().btnYoutube.setOnClickListener(view -> {
          String url = "https://www.youtube.com/channel/" + Config.get().YOUTUBE + "/featured";
          try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Restricting the intent to the YouTube package makes startActivity throw
            // ActivityNotFoundException when that app is absent, so the catch retries without a
            // package and any handler can open the channel.
            intent.setPackage("com.google.android.youtube");
            intent.setData(Uri.parse(url));
            activity().startActivity(intent);
          } catch (ActivityNotFoundException ex) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity().startActivity(intent);
          }
        });

      } else {
        binding().btnFacebook.setVisibility(View.INVISIBLE);
        binding().btnYoutube.setVisibility(View.INVISIBLE);
      }

    }

    // The banner shows only if its id is newer than the last dismissed id: with nothing stored the
    // default is -1, so id 0 shows; after dismissing id 5, id 5 stays hidden but id 6 shows.
    if (Config.isBannerNotificationEnabled()) {
      SharedPreferences prefs = activity().getPreferences(Context.MODE_PRIVATE);
      long notification_id = prefs.getLong(Config.PREFS_BANNER_NOTIFICATION_ID, -1L);
      if (Config.getBannerNotification().getId() > notification_id && binding().BannerNotification.getVisibility() != View.VISIBLE) {
        setupBannerNotification(Config.getBannerNotification());
      }
    }

    // Sections already visible are not set up again. On the first call isRunning is still false,
    // so each setup here only raises its flag for onStart.
    if (Config.isRewardedAdEnabled() && binding().RewardedAd.getVisibility() != View.VISIBLE) {
      setupRewardedAd(Config.getRewardedAdTitle());
    }

    if (Config.isProEnabled() && binding().Pro.getVisibility() != View.VISIBLE) {
      setupPro(Config.getProPackage());
    }

    if (Config.isMusicPlayerMode()) {
      binding().SocialContainer.setVisibility(View.INVISIBLE);
      binding().CopyrightButton.setVisibility(View.GONE);
      binding().FeedbackButton.setVisibility(View.GONE);
    }

    return rootView;
  }

  /**
   * Fills and shows the pro card, whose click opens ProDialog. When deferred, the argument is
   * dropped and onStart reads the package from Config again.
   */
  public void setupPro(ProPackage proPackage) {
    if (isRunning) {
      binding().ProTitle.setText(proPackage.getTitle());
      binding().ProContent.setText(proPackage.getContent());
      binding().Pro.setOnClickListener(v -> {
        ProDialog proDialog = new ProDialog(activity());
        proDialog.show();
      });
      binding().Pro.setVisibility(View.VISIBLE);
    } else {
      shouldLoadPro = true;
    }
  }

  /**
   * Loads the banner art, sets its text and routes a click by the banner type. When deferred,
   * onStart fetches the banner from Config again instead of using this argument.
   */
  public void setupBannerNotification(BannerNotification bannerNotification) {
    if (isRunning) {

      Drawable placeholder = activity().getResources().getDrawable(R.drawable.transparent);

      // The application context ties the image request to the app, not this activity;
      // DiskCacheStrategy.RESOURCE caches the decoded, transformed image.
      GlideApp.with(activity().getApplicationContext())
          .load(bannerNotification.getArt())
          .encodeFormat(Bitmap.CompressFormat.JPEG).encodeQuality(100)
          .placeholder(placeholder)
          .fitCenter().
              diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.PREFER_ARGB_8888)
          .into(binding().BannerArt);

      binding().BannerContent.setText(bannerNotification.getContent());

      binding().BannerNotification.setOnClickListener(view -> {
        // Type 0 opens the target as a URI, 1 fetches song details for the target as a YouTube id,
        // 2 opens it as a playlist, 3 opens the store page of that package; any other type does
        // nothing on click.
        switch (bannerNotification.getType()) {
          case 0:
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(bannerNotification.getTarget()));
            activity().startActivity(intent);
            break;
          case 1:
            //SONG
            ApiClient.getDetails(bannerNotification.getTarget(), new DetailsCallback() {
              @Override
              public void onResult(String id, String channel, String title, String duration, String lowResCoverUrl, String highResCoverUrl) {
                Song song = new Song();
                song.setYoutubeId(bannerNotification.getTarget());
                song.setTitle(title);
                song.setChannel(channel);
                song.setDuration(duration);
                song.setSongDownloadStatus(SongDownloadStatus.REMOTE);
                song.setHighResCoverUrl(highResCoverUrl);
                song.setLowResCoverUrl(lowResCoverUrl);
                PM.showSong(activity(), song);
              }

              @Override
              public void onError(String message) {
                Toast.makeText(activity().getApplicationContext(), "Şarkı malesef görüntülenemiyor", Toast.LENGTH_SHORT).show();
              }
            });
            break;
          case 2:
            //PLAYLIST
            Playlist playlist = new Playlist(Config.PLAYLIST_TEMP_ID, bannerNotification.getTarget(), "Çalma Listesi", bannerNotification.getArt());
            playlist.setExplanation(bannerNotification.getContent());
            PM.showPlaylist(activity(), playlist);
            break;
          case 3:
            //APP STORE PAGE
            String target = bannerNotification.getTarget();
            // Same market-then-web fallback as the rate button, for the package named in the
            // target.
            Uri uri = Uri.parse("market://details?id=" + target);
            Intent intentlink = new Intent(Intent.ACTION_VIEW, uri);
            intentlink.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
              activity().startActivity(intentlink);
            } catch (ActivityNotFoundException e) {
              activity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + target)));
            }
            break;
        }
      });

      // After confirmation, saves this banner's id as the last dismissed one, so the id check in
      // onCreateView keeps it and any older banner hidden later, then hides it now.
      binding().BannerCloseButton.setOnClickListener(view -> new AreYouSureDialog(activity(), () -> {
        SharedPreferences.Editor editor = activity().getPreferences(Context.MODE_PRIVATE).edit();
        editor.putLong(Config.PREFS_BANNER_NOTIFICATION_ID, bannerNotification.getId());
        editor.apply();
        binding().BannerNotification.setVisibility(View.GONE);
      }).setTitle("Bu haber size bir daha gösterilmeyecek. Onaylıyor musunuz?").setButton("Evet").show());

      binding().BannerNotification.setVisibility(View.VISIBLE);

    } else {
      shouldLoadBannerNotification = true;
    }
  }

  /**
   * Loads the stored free-download count, 0 if absent, into the label and
   * PM.get().freeDownloadCount; a click starts showRewardedVideo.
   */
  public void setupRewardedAd(String adTitle) {
    if (isRunning) {
      binding().RewardedAd.setOnClickListener(v -> showRewardedVideo());
      long count = activity().getPreferences(Context.MODE_PRIVATE).getLong(Config.PREFS_FREE_DOWNLOAD_COUNT, 0);
      PM.get().freeDownloadCount = count;
      binding().FreeDownloadCount.setText("" + count);
      binding().RewardedAdContent.setText(adTitle);
      binding().RewardedAd.setVisibility(View.VISIBLE);
    } else {
      shouldLoadRewardedAd = true;
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Set before replaying, so the deferred setup calls below take their visible branch instead of
    // raising the flags again.
    isRunning = true;

    //Load sections that were requested before the fragment was started
    if (shouldLoadBannerNotification) {
      setupBannerNotification(Config.getBannerNotification());
      shouldLoadBannerNotification = false;
    }

    if (shouldLoadRewardedAd) {
      setupRewardedAd(Config.getRewardedAdTitle());
      shouldLoadRewardedAd = false;
    }

    if (shouldLoadPro) {
      setupPro(Config.getProPackage());
      shouldLoadPro = false;
    }

    //Always Update FreeDownloadCount
    long count = activity().getPreferences(Context.MODE_PRIVATE).getLong(Config.PREFS_FREE_DOWNLOAD_COUNT, 0);
    binding().FreeDownloadCount.setText("" + count);
  }

  @Override
  public void onStop() {
    super.onStop();
    // After onStop, setup calls only raise flags until the next onStart.
    if (activity() != null) isRunning = false;
  }

  @Override
  public void onResume() {
    if (activity() != null) rewardedVideoAd.resume(activity());
    super.onResume();
  }

  @Override
  public void onPause() {
    if (activity() != null) rewardedVideoAd.pause(activity());
    super.onPause();
  }

  @Override
  public void onDestroy() {
    if (activity() != null) rewardedVideoAd.destroy(activity());
    super.onDestroy();
  }

  /**
   * Attaches a listener that shows the ad as soon as it loads; loading itself starts only in
   * showRewardedVideo.
   */
  public void initializeRewardedVideoAd() {
    rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity());
    rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
      @Override
      public void onRewardedVideoAdLoaded() {
        if (rewardedVideoAd.isLoaded()) {
          rewardedVideoAd.show();
        }
        if (progressDialog != null) progressDialog.dismiss();
      }

      @Override
      public void onRewardedVideoAdOpened() {

      }

      @Override
      public void onRewardedVideoStarted() {

      }

      @Override
      public void onRewardedVideoAdClosed() {

      }

      @Override
      public void onRewarded(RewardItem item) {
        // Adds the configured interval to the stored count, e.g. 2 left and an interval of 5 gives
        // 7. The new count is saved, mirrored into PM.get() and the label, then confirmed with a
        // dialog.
        SharedPreferences prefs = activity().getPreferences(Context.MODE_PRIVATE);
        long currentCount = prefs.getLong(Config.PREFS_FREE_DOWNLOAD_COUNT, 0);

        long newCount = currentCount + Config.getRewardedAdInterval();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(Config.PREFS_FREE_DOWNLOAD_COUNT, newCount);
        editor.apply();
        PM.get().freeDownloadCount = newCount;
        binding().FreeDownloadCount.setText("" + newCount);

        new MessageDialog(activity()).setTitle("Başarılı").setContent(Config.getRewardedAdInterval() + " reklamsız kaydetme hakkınız verilmiştir. Teşekkür ederiz!").setButton("Tamam").show();

      }

      @Override
      public void onRewardedVideoAdLeftApplication() {

      }

      @Override
      public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Closes the loading dialog and explains the failure: code 3 gets its own message and
        // every other code a general one, both with the code in the title.
        if (progressDialog != null) progressDialog.dismiss();
        if (errorCode == 3) {
          new MessageDialog(activity()).setTitle("(" + errorCode + ") Reklam Yüklenemedi").setContent("Şu anda suncuda gösterilecek bir reklam yok. Lütfen daha sonra tekrar deneyin.").setButton("Tamam").show();

        } else {
          new MessageDialog(activity()).setTitle("(" + errorCode + ") Reklam Yüklenemedi").setContent("Reklam şu anda yüklenemedi. Lütfen daha sonra tekrar deneyin.").setButton("Tamam").show();
        }
      }

      @Override
      public void onRewardedVideoCompleted() {

      }
    });
  }

  /**
   * Each call replaces progressDialog with a new one before requesting the ad; the listener later
   * shows the ad or a failure dialog and dismisses it.
   */
  public void showRewardedVideo() {
    progressDialog = new ProgressDialog(activity()).setTitle("Ödüllü reklam yükleniyor...");
    progressDialog.show();
    AdRequest adRequest = new AdRequest.Builder().build();
    rewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest);
  }

}
