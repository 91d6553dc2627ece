package com.pellefen.music.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pellefen.music.AppTest;
import com.pellefen.music.Config;
import com.pellefen.music.R;
import com.pellefen.music.backend.PM;
import com.pellefen.music.ui.activities.CopyrightsActivity;
import com.pellefen.music.ui.activities.FeedbacksActivity;
import com.pellefen.music.ui.activities.ListActivity;
import com.pellefen.music.ui.activities.MainActivity;
import com.pellefen.music.ui.dialogs.ProDialog;
import com.pellefen.music.ui.dialogs.ProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.api.ApiServer;
import standin.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;
import static standin.host.Host.visibleTexts;

public class HomeFragmentTest extends AppTest {

    private ApiServer api;
    private MainActivity activity;
    private View home;

    @Before
    public void startOnHome() {
        api = ApiServer.shared();
        activity = start();
        home = activity.fragmentController.homeFragment.getView();
    }

    /** The screen that the last tap started, as the phone would open it. */
    private <T extends Activity> T opened(Class<T> screen) {
        // Fails here if the tap started a different screen, before any attempt to build it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return build(screen, intent);
    }

    private static List<String> texts(Dialog dialog) {
        return visibleTexts(dialog.getWindow().getDecorView());
    }

    /** Types the texts into the fields, in the order of the ids, and taps send. */
    private static void send(Activity form, int[] fields, String... texts) {
        // fields and texts pair by index, so a texts array shorter than fields throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(texts[i]);
        }
        form.findViewById(R.id.btnSend).performClick();
    }

    @Test
    public void feedbackAndCopyrightFormsAreCheckedAndSent() {
        int[] feedbackFields = {R.id.edtEmail, R.id.edtMessage};
        home.findViewById(R.id.FeedbackButton).performClick();
        FeedbacksActivity feedback = opened(FeedbacksActivity.class);
        // A message of only a space counts as unfilled and is refused with a toast, not sent.
        send(feedback, feedbackFields, "ela@ornek.com", " ");
        assertEquals("Lütfen tüm alanları doldurun", getTextOfLatestToast());

        int feedbacks = api.feedbacks().size();
        send(feedback, feedbackFields, "ela@ornek.com", "Çevrimdışı dinleme harika");
        assertTrue(Host.idleUntil(feedback::isFinishing, 10000));
        assertTrue(getTextOfLatestToast().startsWith("Geri bildiriminiz alındı, teşekkürler."));
        // subList(feedbacks, feedbacks + 1) is exactly the entry this send added. Its JSON must
        // have these two keys in this order.
        assertEquals(List.of("{\"email\":\"ela@ornek.com\",\"message\":\"Çevrimdışı dinleme harika\"}"),
                api.feedbacks().subList(feedbacks, feedbacks + 1));

        // A second one within minutes is refused and, by the time the copyright form below arrives, not sent.
        send(build(FeedbacksActivity.class, null), feedbackFields, "ela@ornek.com", "Bir daha");
        assertTrue(getTextOfLatestToast().startsWith("Geri bildiriminiz zaten gönderildi."));

        home.findViewById(R.id.CopyrightButton).performClick();
        CopyrightsActivity copyright = opened(CopyrightsActivity.class);
        int sent = api.copyrights().size();
        send(copyright, new int[]{R.id.edtName, R.id.edtEmail, R.id.edtUrl, R.id.edtMessage},
                "Ela Yıldız", "ela@ornek.com", "https://youtu.be/aB3dE5fG7hJ", "Bu şarkı bana ait");
        assertTrue(Host.idleUntil(copyright::isFinishing, 10000));
        assertTrue(getTextOfLatestToast().startsWith("Telif hakkı bildiriminiz alındı"));
        // The url is matched loosely up to the video id, so its earlier form may change as long as
        // the id ends it.
        assertTrue(api.copyrights().get(sent).matches("\\{\"name\":\"Ela Yıldız\",\"email\":\"ela@ornek.com\",\"url\":.*aB3dE5fG7hJ\",\"message\":\"Bu şarkı bana ait\"}"));
        assertEquals(feedbacks + 1, api.feedbacks().size());
    }

    @Test
    public void bannerNotificationOpensItsPlaylistAndOnceClosedStaysClosed() {
        View banner = home.findViewById(R.id.BannerNotification);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(visibleTexts(banner).contains("Yeni liste: Gece Yolculuğu"));

        // Tapping the banner sets PM's visible playlist to the banner's playlist and starts
        // ListActivity.
        banner.performClick();
        assertEquals(ListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("PLpfGeceYolculugu", PM.getVisiblePlaylist().getYid());

        home.findViewById(R.id.BannerCloseButton).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        assertTrue(texts(sure).contains("Bu haber size bir daha gösterilmeyecek. Onaylıyor musunuz?"));
        // Confirming hides the banner at once. The next start() must keep it hidden, so the
        // dismissal has to be stored somewhere that outlives the view.
        sure.findViewById(R.id.btnConfirm).performClick();
        assertEquals(View.GONE, banner.getVisibility());

        MainActivity next = start();
        assertEquals(View.GONE, next.fragmentController.homeFragment.getView().findViewById(R.id.BannerNotification).getVisibility());
    }

    @Test
    public void rewardedAdAddsTheIntervalToTheFreeSaves() {
        TextView count = home.findViewById(R.id.FreeDownloadCount);
        // The count starts at 0, and each rewarded ad adds 3: the first brings it to 3 and the
        // second to 6.
        assertEquals("0", count.getText().toString());

        home.findViewById(R.id.RewardedAd).performClick();
        assertTrue(Host.idleUntil(() -> count.getText().toString().equals("3"), 10000));
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("3 reklamsız kaydetme hakkınız verilmiştir. Teşekkür ederiz!"));
        // By the time the reward arrives, no ProgressDialog may still be showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));

        home.findViewById(R.id.RewardedAd).performClick();
        assertTrue(Host.idleUntil(() -> count.getText().toString().equals("6"), 10000));
        // The saves spend what is stored.
        assertEquals(6, activity.getPreferences(Context.MODE_PRIVATE).getLong(Config.PREFS_FREE_DOWNLOAD_COUNT, 0));
    }

    @Test
    public void proSectionOpensTheProDialogAndItsStorePage() {
        home.findViewById(R.id.Pro).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProDialog && dialog.isShowing());
        assertTrue(texts(dialog).containsAll(List.of("Pellefen Music Pro", "Reklamsız ve sınırsız indirme için Pro sürüme geçin.")));

        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals("market://details?id=com.pellefen.music.pro", shadowOf(activity).getNextStartedActivity().getDataString());
        // After confirm has started the store intent, cancel closes the dialog.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
