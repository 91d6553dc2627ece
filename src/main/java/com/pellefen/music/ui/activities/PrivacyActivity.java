/*
 * A static screen: it sets the privacy layout and closes on the back button, keeping no state.
 */
package com.pellefen.music.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pellefen.music.R;

/**
 * Shows the privacy policy text.
 */
public class PrivacyActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
    }
}
