/*
 * Robolectric tests for MainActivity's home menu and exit flow, the promotion list and the reciter
 * icon download, the Email form and SettingsActivity. start builds a resumed MainActivity and
 * drains the activities it started, so later checks see only what a click starts. menu opens the
 * popup, finds an item by its visible title and clicks the nearest ancestor that has a click
 * listener. Within a test, the screens share the default shared preferences. The exit test depends
 * on counters kept there, so its blocks must run in the order shown.
 */
package com.allevia.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.allevia.hwarch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Robolectric resets the application and its preferences for every test, so each test starts with
 * exit_counter at 0.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuAndExitTest {

    private static SharedPreferences prefs() {
        // The same store the app reads, so tests can seed flags such as exit_counter and read back
        // what the app saved.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The notification permission request is not a screen of the app.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        return activity;
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the string; returns null
     * if none matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the home menu and taps the item with this title. */
    private static void menu(MainActivity activity, String title) {
        activity.findViewById(R.id.mainactivity_menue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View item = findText(activity.getWindow().getDecorView(), title);
        assertNotNull(title, item);
        // A menu row can keep its listener on a container, so the search climbs to the first
        // parent that has one.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return intent;
    }

    /**
     * The first back only shows the press-to-exit toast; the second, straight after it, runs the
     * exit handling.
     */
    private static void backTwice(MainActivity activity) {
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_to_exit), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
    }

    @Test
    public void menuItemsDoTheirJobs() {
        MainActivity activity = start();
        menu(activity, "Settings");
        assertEquals(SettingsActivity.class.getName(), next(activity).getComponent().getClassName());
        menu(activity, "Share");
        Intent share = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        // Share is wrapped in a chooser, so the real intent is read from EXTRA_INTENT.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.allevia.hwarch"));
        menu(activity, "Rate");
        assertEquals("market://details?id=com.allevia.hwarch", next(activity).getDataString());
        // Rating also saves rate_key as true.
        assertTrue(prefs().getBoolean("rate_key", false));
        menu(activity, "More apps");
        // More apps leads to the same store data string as Rate.
        assertEquals("market://details?id=com.allevia.hwarch", next(activity).getDataString());
        menu(activity, "Contact us");
        assertEquals(Email.class.getName(), next(activity).getComponent().getClassName());
        menu(activity, "Privacy settings");
        // Privacy settings starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        menu(activity, "Help");
        assertEquals(Help.class.getName(), next(activity).getComponent().getClassName());
        menu(activity, "Exit");
        // The Exit item raises exit_counter from 0 to 1 and shows a dialog instead of closing at
        // once.
        assertEquals(1, prefs().getInt("exit_counter", 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exitDialogsRotateAndTheirButtonsWork() {
        // 1: contact. Confirm opens the form and remembers the press.
        MainActivity activity = start();
        // Each start followed by a double back is one exit. The dialog shown depends on the exits
        // before it, which are counted in preferences, so the blocks below build on one another.
        backTwice(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.contact), ((TextView) dialog.findViewById(R.id.exit_dialogTitle)).getText());
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals(Email.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Idling runs posted work before the flag is read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getBoolean("contact_pressed", false));

        // 2: rate. Confirm opens the store and remembers it; exit only closes.
        activity = start();
        backTwice(activity);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.rating), ((TextView) dialog.findViewById(R.id.exit_dialogMessage)).getText());
        // cancel closes the screen without starting anything.
        dialog.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // 3: share. Confirm shares the app.
        activity = start();
        backTwice(activity);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.App_Sharing), ((TextView) dialog.findViewById(R.id.exit_dialogTitle)).getText());
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals(Intent.ACTION_CHOOSER, next(activity).getAction());
        assertTrue(activity.isFinishing());

        // 4: no promotion wanted: the app just closes.
        activity = start();
        backTwice(activity);
        assertTrue(activity.isFinishing());

        // 5 = 1 again, but contact was pressed: it closes; 6 = 2: rate confirm.
        activity = start();
        backTwice(activity);
        assertTrue(activity.isFinishing());
        activity = start();
        backTwice(activity);
        // Sixth exit: the rate dialog again, now confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals("market://details?id=com.allevia.hwarch", next(activity).getDataString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getBoolean("rate_key", false));
    }

    @Test
    public void promotionListIsServedShownAtExitAndKeptAcrossRestarts() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        MainActivity activity = start();
        try (TestServer server = new TestServer()) {
            server.files.put("/p1.png", png.toByteArray());
            // The promotion body is one comma-separated record of name, package, picture URL and
            // text; the picture URL points back at the same server.
            server.files.put("/promo", ("p1,com.example.quiz," + server.url("/p1.png") + ",A quiz about the Quran").getBytes(StandardCharsets.UTF_8));
            // The task runs as an inner class of the activity; the test waits for the picture file
            // rather than for the task.
            activity.new JsonPromotionTask().execute(new String[]{server.url("/promo")});
            File picture = new File(activity.getFilesDir(), "promo/p1.png");
            // The picture is stored under files/promo and named after the record's first field.
            TestServer.waitUntil(picture::exists);
        }
        assertTrue(prefs().getString("promoclasskey", "").contains("com.example.quiz"));

        // Setting exit_counter to 3 with use_ads_at_exit on makes the next exit show the promotion
        // dialog.
        prefs().edit().putInt("exit_counter", 3).putBoolean("use_ads_at_exit", true).commit();
        activity = start();
        // A new start reloads the saved promotion list from preferences.
        assertEquals(1, activity.promoClassArrayList.size());
        backTwice(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("A quiz about the Quran", ((TextView) dialog.findViewById(R.id.text_promo_dialog)).getText());
        dialog.findViewById(R.id.bt_install).performClick();
        assertEquals("market://details?id=com.example.quiz", next(activity).getDataString());
        shadowOf(Looper.getMainLooper()).idle();
        // Install marks the promotion Installed, and a new start reads that flag back from
        // preferences.
        assertTrue(start().promoClassArrayList.get(0).Installed);
    }

    @Test
    public void reciterIconPackIsUnzippedOnce() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("zilaie/"));
            out.putNextEntry(new ZipEntry("zilaie/icon.jpg"));
            out.write(new byte[]{1, 2, 3});
        }
        LocalWeb.install();
        MainActivity activity = start();
        String folder = activity.getExternalFilesDir(null) + "/quran_online/";
        try (TestServer server = new TestServer()) {
            server.files.put("/reciters.zip", zip.toByteArray());
            // The link breaks off mid-file and the second source has nothing: nothing is unpacked.
            server.cut.put("/reciters.zip", 40);
            // An AsyncTask can run only once, so the second attempt uses a new instance.
            MainActivity.DownloadTask_icon failed = activity.new DownloadTask_icon(folder);
            failed.link_url = server.url("/reciters.zip");
            failed.execute(new Void[0]);
            TestServer.waitUntil(() -> failed.getStatus() == AsyncTask.Status.FINISHED);
            // all_icons.zip is the temporary archive; it must not remain after a failed download.
            assertFalse("a broken archive is not unpacked", new File(folder, "all_icons.zip").exists());
            server.cut.clear();
            MainActivity.DownloadTask_icon task = activity.new DownloadTask_icon(folder);
            task.link_url = server.url("/reciters.zip");
            task.execute(new Void[0]);
            TestServer.waitUntil(() -> new File(folder, "zilaie/icon.jpg").exists());
        }
        // The three bytes of the entry arrive intact, and the archive itself is removed after
        // unpacking.
        assertEquals(3, new File(folder, "zilaie/icon.jpg").length());
        assertFalse(new File(folder, "all_icons.zip").exists());
        MainActivity again = start();
        shadowOf(Looper.getMainLooper()).idle();
        // A start after success finds icon_copied set and creates no icon task.
        assertTrue(prefs().getBoolean("icon_copied", false));
        assertNull(again.temp_DownloadTask_icon);
    }

    @Test
    public void contactFormRefusesAnEmptyMessageAndMailsAnother() {
        Email email = Robolectric.buildActivity(Email.class).setup().get();
        email.findViewById(R.id.button).performClick();
        // An empty message only shows the email_message toast and starts nothing.
        assertEquals(email.getString(R.string.email_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(email).getNextStartedActivity());
        ((EditText) email.findViewById(R.id.editText3)).setText("Please add tafsir");
        email.findViewById(R.id.button).performClick();
        // The mail goes through a chooser; its subject is the app name and its body starts with
        // the typed text.
        Intent mail = next(email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(email.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Please add tafsir"));
    }

    @Test
    public void settingsScreenChangesWhatItsReadersRead() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen holds a single PreferenceFragmentCompat as its first fragment.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
        SwitchPreferenceCompat notifications = fragment.findPreference("receive_notification");
        SwitchPreferenceCompat shuffle = fragment.findPreference("Shuffle");
        SwitchPreferenceCompat loop = fragment.findPreference("loop");
        // Defaults: notifications and shuffle on, loop off; each click flips one switch and stores
        // the new value under the same key.
        assertTrue(notifications.isChecked());
        assertTrue(shuffle.isChecked());
        assertFalse(loop.isChecked());
        notifications.performClick();
        shuffle.performClick();
        loop.performClick();
        // Reading with the opposite default proves that the key was written and is not just
        // missing.
        assertFalse(prefs().getBoolean("receive_notification", true));
        assertFalse(prefs().getBoolean("Shuffle", true));
        assertTrue(prefs().getBoolean("loop", false));
    }
}
