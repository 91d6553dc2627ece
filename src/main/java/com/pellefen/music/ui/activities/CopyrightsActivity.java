package com.pellefen.music.ui.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.pellefen.music.Config;
import com.pellefen.music.R;
import com.pellefen.music.api.ApiClient;
import com.pellefen.music.api.responses.MessageResponse;
import com.pellefen.music.databinding.ActivityCopyrightsBinding;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Copyright complaint form, sent as JSON {"name", "email", "url", "message"}. Like the feedback
 * form, it refuses a resend for a few minutes (PREFS_LAST_COPYRIGHT holds the last time).
 */
public class CopyrightsActivity extends FragmentActivity {

    private ActivityCopyrightsBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_copyrights);
        binding.btnBack.setOnClickListener(v -> finish());
        binding.btnSend.setOnClickListener(v -> send());
    }

    private void send() {
        String name = binding.edtName.getText().toString().trim();
        String email = binding.edtEmail.getText().toString().trim();
        String url = binding.edtUrl.getText().toString().trim();
        String message = binding.edtMessage.getText().toString().trim();

        // All four trimmed fields are required, so input made only of spaces counts as empty.
        if (name.isEmpty() || email.isEmpty() || url.isEmpty() || message.isEmpty()) {
            Toast.makeText(this, "Lütfen tüm alanları doldurun", Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        // With no stored time the default 0 makes the difference huge, so a first send always
        // passes. A send accepted at t and retried at t + 120000 ms is refused, because 120000 <
        // 300000.
        if (System.currentTimeMillis() - prefs.getLong(Config.PREFS_LAST_COPYRIGHT, 0) < FeedbacksActivity.RESEND_INTERVAL) {
            Toast.makeText(this, "Bildiriminiz zaten gönderildi. Lütfen birkaç dakika sonra tekrar deneyin.", Toast.LENGTH_LONG).show();
            return;
        }

        RequestBody body;
        try {
            body = FeedbacksActivity.jsonBody(new JSONObject()
                    .put("name", name).put("email", email).put("url", url).put("message", message));
        } catch (JSONException e) {
            // JSONObject.put throws only for a null key or a non-finite number, and here every key
            // is a literal and every value a String.
            return;
        }

        // Disabling the button stops a second tap from sending the form twice while the request is
        // running. Both callbacks re-enable it.
        FeedbacksActivity.setSending(binding.btnSend, binding.LoadingView, true);
        ApiClient.apiRoutes().sendCopyright(body).enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                FeedbacksActivity.setSending(binding.btnSend, binding.LoadingView, false);
                // The time is stored and the screen closes only when answer reports success. A
                // refusal leaves the filled form open for another try.
                if (FeedbacksActivity.answer(CopyrightsActivity.this, response)) {
                    prefs.edit().putLong(Config.PREFS_LAST_COPYRIGHT, System.currentTimeMillis()).apply();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                FeedbacksActivity.setSending(binding.btnSend, binding.LoadingView, false);
                // A network failure records no time, so the user may retry at once.
                Toast.makeText(CopyrightsActivity.this, "Sunucuya ulaşılamadı. Lütfen tekrar deneyin.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
