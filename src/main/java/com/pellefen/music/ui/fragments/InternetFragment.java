/*
 * Retry screen for a lost connection: a tap anywhere on it checks the network. When connected, it
 * turns the message green, hides the retry hint and fetches the app config through MainActivity.
 * Once that completes, it loads the banner ad and switches to fragmentType; otherwise it shows a
 * failure message with a tap count.
 */
package com.pellefen.music.ui.fragments;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellefen.music.R;
import com.pellefen.music.backend.PM;
import com.pellefen.music.databinding.FragmentInternetBinding;
import com.pellefen.music.ui.activities.MainActivity;
import com.pellefen.music.ui.controllers.FragmentController;

/**
 * Retry System that fetches appConfig option from backend.
 */

public class InternetFragment extends Fragment {

  private MainActivity mainActivity;
  private FragmentInternetBinding binding;
  /**
   * Screen opened after a successful retry: search unless setFragmentType, which returns this for
   * chaining, sets another.
   */
  FragmentController.FragmentType fragmentType = FragmentController.FragmentType.SEARCH_FRAGMENT;

  public InternetFragment setFragmentType(FragmentController.FragmentType fragmentType) {
    this.fragmentType = fragmentType;
    return this;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_internet, container, false);
    rootView = binding.getRoot();

    mainActivity = (MainActivity) getActivity();

    rootView.setOnClickListener(view -> {
      if (PM.isNetworkConnected()) {
        binding.txtMsg.setTextColor(Color.parseColor("#00FF00"));
        binding.txtMsg.setText("İnternete bağlanıldı!");
        binding.txtRetry.setVisibility(View.GONE);
        mainActivity.fetchConfig(() -> {
          mainActivity.loadBannerAd();
          PM.fm().setActiveFragment(fragmentType);
        });
      } else {
        binding.txtMsg.setText("İnternete bağlanılamadı. (" + (++counter) + ")");
      }
    });

    return rootView;
  }

  private View rootView = null;

  /**
   * Pre-incremented on each failed tap, so the first failure reads (2), the second (3).
   */
  private int counter = 1;

}
