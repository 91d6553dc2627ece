package com.pellefen.music.ui.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.pellefen.music.Config;
import com.pellefen.music.R;
import com.pellefen.music.api.ApiClient;
import com.pellefen.music.api.responses.MessageResponse;
import com.pellefen.music.databinding.ActivityFeedbacksBinding;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Feedback form, sent as JSON {"email", "message"}. After a sent feedback the form refuses another
 * one for a few minutes (PREFS_LAST_FEEDBACK holds the time of the last one).
 */
public class FeedbacksActivity extends FragmentActivity {

    static final long RESEND_INTERVAL = 5 * 60 * 1000;

    private ActivityFeedbacksBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_feedbacks);
        binding.btnBack.setOnClickListener(v -> finish());
        binding.btnSend.setOnClickListener(v -> send());
    }

    private void send() {
        String email = binding.edtEmail.getText().toString().trim();
        String message = binding.edtMessage.getText().toString().trim();

        if (email.isEmpty() || message.isEmpty()) {
            Toast.makeText(this, "Lütfen tüm alanları doldurun", Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        // A send is refused while less than RESEND_INTERVAL has passed since the last accepted
        // one. A clock set back before the stored time gives a negative difference, which is also
        // refused.
        if (System.currentTimeMillis() - prefs.getLong(Config.PREFS_LAST_FEEDBACK, 0) < RESEND_INTERVAL) {
            Toast.makeText(this, "Geri bildiriminiz zaten gönderildi. Lütfen birkaç dakika sonra tekrar deneyin.", Toast.LENGTH_LONG).show();
            return;
        }

        RequestBody body;
        try {
            body = jsonBody(new JSONObject().put("email", email).put("message", message));
        } catch (JSONException e) {
            return;
        }

        setSending(binding.btnSend, binding.LoadingView, true);
        // enqueue returns at once. On Android, Retrofit delivers both callbacks on the main
        // thread, so they may touch the views.
        ApiClient.apiRoutes().sendFeedback(body).enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                setSending(binding.btnSend, binding.LoadingView, false);
                if (answer(FeedbacksActivity.this, response)) {
                    // prefs was captured in send(). apply writes to disk in the background and
                    // does not block the callback.
                    prefs.edit().putLong(Config.PREFS_LAST_FEEDBACK, System.currentTimeMillis()).apply();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                setSending(binding.btnSend, binding.LoadingView, false);
                Toast.makeText(FeedbacksActivity.this, "Sunucuya ulaşılamadı. Lütfen tekrar deneyin.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    static RequestBody jsonBody(JSONObject json) {
        // Turns the JSON text into a request body whose media type declares JSON in UTF-8, the
        // charset OkHttp then uses to encode the string.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
    }

    static void setSending(View button, View loading, boolean sending) {
        button.setEnabled(!sending);
        // GONE rather than INVISIBLE, so the idle loading view takes no layout space.
        loading.setVisibility(sending ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the server's message and tells whether it accepted the form.
     */
    static boolean answer(Context context, Response<MessageResponse> response) {
        // Retrofit gives a null body for a non-2xx response, and this path counts that as a
        // refusal.
        MessageResponse body = response.body();
        if (body == null) {
            Toast.makeText(context, "Gönderilemedi. Lütfen tekrar deneyin.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // A non-empty server message is shown as it is. Otherwise the text is chosen by the
        // success flag. For example, {success: true, message: ""} shows "Gönderildi. Teşekkür
        // ederiz!" and returns true.
        String text = body.message != null && body.message.length() > 0 ? body.message
                : (body.success ? "Gönderildi. Teşekkür ederiz!" : "Gönderilemedi. Lütfen tekrar deneyin.");
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        // Only the success flag decides what the caller does next; the message is only displayed.
        return body.success;
    }
}
