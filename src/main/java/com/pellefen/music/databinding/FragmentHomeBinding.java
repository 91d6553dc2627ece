/*
 * Wraps an inflated root view and finds eighteen child views by id in one pass in the constructor.
 * They fall into text buttons, a banner block with art, content and a close image, a rewarded
 * block with two texts, a Pro block with a title and content, and a social container. Every view
 * is held in a final field, so the lookup happens once per binding and stays tied to that root.
 * The binding declares no variables or observable fields, so the data-binding overrides do
 * nothing.
 */
package com.pellefen.music.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellefen.music.R;

/**
 * Binding for the home tab (HomeFragment).
 */
public class FragmentHomeBinding extends ViewDataBinding {
    @NonNull
    public final TextView FeedbackButton;
    @NonNull
    public final TextView CopyrightButton;
    @NonNull
    public final TextView RateButton;
    @NonNull
    public final TextView PolicyButton;
    @NonNull
    public final TextView btnConfig;
    @NonNull
    public final TextView btnFacebook;
    @NonNull
    public final TextView btnYoutube;
    @NonNull
    public final LinearLayout BannerNotification;
    @NonNull
    public final ImageView BannerArt;
    @NonNull
    public final TextView BannerContent;
    @NonNull
    public final ImageView BannerCloseButton;
    @NonNull
    public final LinearLayout RewardedAd;
    @NonNull
    public final TextView RewardedAdContent;
    @NonNull
    public final TextView FreeDownloadCount;
    @NonNull
    public final LinearLayout Pro;
    @NonNull
    public final TextView ProTitle;
    @NonNull
    public final TextView ProContent;
    @NonNull
    public final LinearLayout SocialContainer;

    public FragmentHomeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The zero passed to the base class is the number of observable local fields; this binding
        // tracks none, which matches onFieldChange always returning false.
        super(bindingComponent, root, 0);
        FeedbackButton = root.findViewById(R.id.FeedbackButton);
        CopyrightButton = root.findViewById(R.id.CopyrightButton);
        RateButton = root.findViewById(R.id.RateButton);
        PolicyButton = root.findViewById(R.id.PolicyButton);
        btnConfig = root.findViewById(R.id.btnConfig);
        btnFacebook = root.findViewById(R.id.btnFacebook);
        btnYoutube = root.findViewById(R.id.btnYoutube);
        // Nested views are found as well, because findViewById searches root and its whole
        // subtree, not only its direct children.
        BannerNotification = root.findViewById(R.id.BannerNotification);
        BannerArt = root.findViewById(R.id.BannerArt);
        BannerContent = root.findViewById(R.id.BannerContent);
        BannerCloseButton = root.findViewById(R.id.BannerCloseButton);
        RewardedAd = root.findViewById(R.id.RewardedAd);
        RewardedAdContent = root.findViewById(R.id.RewardedAdContent);
        FreeDownloadCount = root.findViewById(R.id.FreeDownloadCount);
        Pro = root.findViewById(R.id.Pro);
        ProTitle = root.findViewById(R.id.ProTitle);
        ProContent = root.findViewById(R.id.ProContent);
        SocialContainer = root.findViewById(R.id.SocialContainer);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed, so there is never a change to report.
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
