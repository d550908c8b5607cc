/*
 * Tests MyFirebaseMessagingService.onMessageReceived with data messages, built by data(), and with
 * notification messages, built from a raw bundle by notification(). The checks read what
 * NotificationManager then holds. NotificationActivity is started directly through open().
 * LocalWeb is installed once per class, so picture and translation URLs are answered from local
 * files, and setUp serves the compass drawable as pic.png. overrideExecutor runs AsyncTasks on the
 * calling thread, so their work is done when the call returns and only posts to the main looper
 * need idle().
 */
package com.allevia.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.allevia.hwarch.R;
import com.google.firebase.messaging.RemoteMessage;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Pushed messages: posted notifications, their share and delete actions, and NotificationActivity.
 * ClassAds ends its screens a second after its report: the clock is never moved.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Reset in setUp before every test.
     */
    Application app;
    NotificationManager notificationManager;
    MyFirebaseMessagingService service;

    @BeforeClass
    public static void web() {
        // Installing once per class suits install(), which sets JVM-wide handlers that can be set
        // only once; later calls return early.
        LocalWeb.install();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notificationManager = app.getSystemService(NotificationManager.class);
        // setupService creates the service and calls its onCreate, as the system would before
        // delivering a message.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Runnable::run runs AsyncTask work at once on the caller's thread, so picture loads and
        // translations finish inside the triggering call.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The relative path is resolved against the working directory, so the tests must run from
        // the module folder.
        LocalWeb.serve("pic.png", Files.readAllBytes(Paths.get("src/main/res/drawable/qibla_compass.png")));
    }

    RemoteMessage data(String title, String message, String imgUrl, String hadith) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("topic").addData("title", title).addData("message", message);
        // Keys are added only for non-null values, so the service sees a missing key rather than a
        // null one.
        if (imgUrl != null) builder.addData("img_url", imgUrl);
        if (hadith != null) builder.addData("hadith", hadith);
        return builder.build();
    }

    RemoteMessage notification(String title, String body) {
        Bundle bundle = new Bundle();
        // RemoteMessage reads its notification part from these "gcm.n." keys; "gcm.n.e" set to "1"
        // marks the bundle as a notification message.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        return new RemoteMessage(bundle);
    }

    StatusBarNotification[] posted() {
        return notificationManager.getActiveNotifications();
    }

    @Test
    public void dataMessageWithPictureIsPostedAndItsHadithShownByHadithToday() {
        // pictures.test is not a local host, so LocalWeb answers with pic.png, taken from the
        // URL's last path segment.
        service.onMessageReceived(data("Hadith title", "Hadith text", "http://pictures.test/pic.png", "true"));

        assertEquals(1, posted().length);
        Notification notification = posted()[0].getNotification();
        assertEquals("admin_channel", notification.getChannelId());
        assertNotNull(notificationManager.getNotificationChannel("admin_channel"));
        assertNotNull("the big view shows the loaded picture", notification.bigContentView);
        assertNull("no quick buttons beside a picture", notification.actions);

        // HadithToday is built after the message, because it is expected to show the hadith that
        // the "hadith" flag made the service keep.
        HadithToday hadithToday = Robolectric.buildActivity(HadithToday.class).setup().get();
        assertEquals("Hadith title", ((TextView) hadithToday.findViewById(R.id.hadith_title)).getText().toString());
        assertEquals("Hadith text", ((TextView) hadithToday.findViewById(R.id.hadith_message)).getText().toString());
    }

    // The receiver unregisters itself after each button; under Robolectric that removes the
    // manifest's receiver, so each button is tried in a test of its own.
    @Test
    public void dataMessageIsDeletedFromItsButton() throws Exception {
        service.onMessageReceived(data("Title", "Body", null, null));
        // Without a picture, the first action of a data message must be the delete button.
        Notification.Action delete = posted()[0].getNotification().actions[0];
        assertEquals(app.getString(R.string.delete), delete.title.toString());
        // send() fires the PendingIntent; idling then delivers the broadcast on the main looper.
        delete.actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, posted().length);
    }

    @Test
    public void notificationMessageIsSharedFromItsButton() throws Exception {
        service.onMessageReceived(notification("Title", "Body"));
        Notification.Action share = posted()[0].getNotification().actions[0];
        assertEquals(app.getString(R.string.share_notification), share.title.toString());
        share.actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share goes through a chooser started from the application context, and the wrapped
        // intent carries only the body as its text.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Body", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(0, posted().length);
    }

    @Test
    public void nothingIsPostedOrSavedWhenNotificationsAreOff() {
        // commit() writes at once, so the service reads "false" on the next line.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("receive_notification", false).commit();
        service.onMessageReceived(data("Title", "Body", null, "true"));
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(notification("Title", "Body"));
        assertEquals(0, posted().length);
        // Although the data message asked for its hadith to be kept, nothing may be saved while
        // notifications are off.
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("saved_hadith_message", null));
    }

    @Test
    public void eachNotificationOpensItsOwnMessage() {
        service.onMessageReceived(data("First", "One", null, null));
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(notification("Second", "Two"));
        for (StatusBarNotification posted : posted()) {
            // getSavedIntent gives the Intent inside each content PendingIntent; the check fails
            // if both notifications end up opening the same extras.
            Intent open = shadowOf(posted.getNotification().contentIntent).getSavedIntent();
            assertEquals(posted.getNotification().extras.getString(Notification.EXTRA_TITLE), open.getStringExtra("title"));
        }
    }

    ActivityController<NotificationActivity> open(String title, String message, String imgUrl) {
        Intent intent = new Intent(app, NotificationActivity.class);
        // message and img_url are added only together with title, so a null title gives an intent
        // with no extras at all.
        if (title != null) intent.putExtra("title", title).putExtra("message", message).putExtra("img_url", imgUrl);
        return Robolectric.buildActivity(NotificationActivity.class, intent).setup();
    }

    @Test
    public void notificationActivityShowsSharesAndTranslatesThePushedMessage() throws Exception {
        NotificationActivity activity = open("Title", "رسالة", "http://pictures.test/pic.png").get();
        // Idling delivers what the picture load posted to the main looper, before its visibility
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Title", ((TextView) activity.findViewById(R.id.hadith_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hadith_image).getVisibility());

        activity.findViewById(R.id.hadith_share).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title, a newline, then the message.
        assertEquals("Title\nرسالة", sent.getStringExtra(Intent.EXTRA_TEXT));

        TextView message = activity.findViewById(R.id.hadith_message);
        // The translate request carries "target=fr", so LocalWeb answers it from
        // translate_fr.json, which must be served before the click.
        LocalWeb.serve("translate_fr.json", "{\"result\": \"Un message assez long\"}".getBytes("UTF-8"));
        activity.findViewById(R.id.hadith_translate_fr).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Un message assez long", message.getText().toString());

        LocalWeb.serve("translate_ru.json", "{\"result\": \"Коротко\"}".getBytes("UTF-8"));
        activity.findViewById(R.id.hadith_translate_ru).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Although translate_ru.json is served with a result, the test expects the
        // translation_problem string in its place.
        assertEquals(app.getString(R.string.translation_problem), message.getText().toString());
    }

    @Test
    public void notificationActivityWithoutExtrasOpensTheLauncher() {
        NotificationActivity activity = open(null, null, null).get();
        // Opened without extras, the activity is expected to start MainActivity itself and finish.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // A non-zero result of the mask shows that FLAG_ACTIVITY_NEW_TASK is set.
        assertNotEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
