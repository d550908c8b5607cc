/*
 * Drives QuranSuraActivity with one reciter's extras and checks its 114-row sura list, single and
 * bulk downloads, cancelling, deleting and the hand-off to the player. setUp makes the reciter's
 * folder and turns Wi-Fi on. A test then either writes files there, named by mp3(n), or registers
 * bytes in OnlineTestApp.served() under LINK plus the same file name, and only after that calls
 * start(). Downloads finish off the main thread, so waitFor polls the activity's ISDonwloading
 * flag while it keeps running the main looper. row() forces a layout pass so that the ListView has
 * child views to inspect.
 */
package com.allevia.quran.lestining;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.allevia.hwarch.R;
import com.allevia.quran.MainActivity;
import com.allevia.quran.QuranSuraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = OnlineTestApp.class)
public class QuranSuraActivityTest {
    /**
     * Passed to the activity as Web_link. Served bytes are keyed by this value plus "/NNN.mp3", so
     * the keys a test registers only match if the activity builds its requests from the same base.
     */
    private static final String LINK = "http://recitations.test/husr_warsh";
    private Application app;
    private File dir;
    private QuranSuraActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The folder where the activity is expected to look for downloaded suras. It is created
        // before start() so that files a test writes there exist when the list is first built.
        dir = new File(app.getExternalFilesDir(null), "quran_online/husr_warsh");
        dir.mkdirs();
        // With Wi-Fi on, a download starts without the caution dialog.
        // downloadOneSuraAfterTheWifiCaution turns it off to get that dialog.
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
    }

    private void start() {
        Intent intent = new Intent(app, QuranSuraActivity.class);
        intent.putExtra("RecitesServer", "husr_warsh");
        intent.putExtra("RecitesName", "Al-Husary (Warsh)");
        intent.putExtra("Web_link", LINK);
        intent.putExtra("ImgUrl", "");
        // setup() takes the activity through create, start and resume, so the list adapter is
        // filled when this returns.
        activity = Robolectric.buildActivity(QuranSuraActivity.class, intent).setup().get();
    }

    private static void idle() {
        // Runs everything due on the main looper, such as results posted back from download
        // threads and dialog button listeners.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 1000 times with 10 ms sleeps, about ten seconds in all, and idles the
        // looper each round so that work posted to the main thread is applied before the next
        // check.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    private View row(int position) {
        ListView list = activity.findViewById(R.id.lvVideo);
        // A ListView gets no child views until it is measured and laid out. A 100000 px high
        // layout gives rows to every position these tests ask for.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 100000);
        // Child indexes count from the first visible position, so the adapter position is shifted
        // by it. With the list unscrolled the shift is 0 and position 3 is child 3.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private boolean shownDownloaded(int position) {
        // A row counts as downloaded only when the download icon is GONE and the delete icon is
        // VISIBLE. Either one alone gives false.
        return row(position).findViewById(R.id.img_songs_online_download).getVisibility() == View.GONE
                && row(position).findViewById(R.id.img_songs_online_delete).getVisibility() == View.VISIBLE;
    }

    private File mp3(int sura) {
        // %03d pads to three digits, so sura 2 gives "002.mp3" and sura 114 gives "114.mp3",
        // matching the keys used in served().
        return new File(dir, String.format("%03d.mp3", sura));
    }

    private void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idles so that the button listener's follow-up work, such as relisting or starting a
        // download, has run before the test checks anything.
        idle();
    }

    @Test
    public void listsTheRecitersSurasMarkedDownloadedOrNot() throws Exception {
        // Only sura 1 exists on disk, so row 0 must show as downloaded and row 1 must not.
        Files.write(mp3(1).toPath(), new byte[]{1});
        start();
        ListView list = activity.findViewById(R.id.lvVideo);
        assertEquals(114, list.getAdapter().getCount());
        // Row 1 is sura 2. Its English name is element 1 of sura_names, while the arabic view
        // shows the 1-based number "2".
        assertEquals(app.getResources().getStringArray(R.array.sura_names)[1], ((TextView) row(1).findViewById(R.id.english)).getText().toString());
        assertEquals("2", ((TextView) row(1).findViewById(R.id.arabic)).getText().toString());
        assertTrue(shownDownloaded(0));
        assertFalse(shownDownloaded(1));
        // With 113 suras still missing, the download-all button stays visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_download_all).getVisibility());
    }

    @Test
    public void downloadOneSuraAfterTheWifiCaution() throws Exception {
        byte[] sound = new byte[5000];
        Arrays.fill(sound, (byte) 7);
        OnlineTestApp.served().put(LINK + "/002.mp3", sound);
        // With Wi-Fi off, tapping download opens the caution dialog. The download only begins
        // after its positive button is pressed.
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        start();
        row(1).findViewById(R.id.img_songs_online_download).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The flag is expected to be set for the whole download and cleared when it ends, whatever
        // the result.
        waitFor(() -> !activity.ISDonwloading);
        assertArrayEquals(sound, Files.readAllBytes(mp3(2).toPath()));
        assertEquals(View.GONE, activity.findViewById(R.id.Layoutdownload).getVisibility());
        assertEquals(app.getString(R.string.download_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(shownDownloaded(1));
    }

    @Test
    public void cancelledDownloadLeavesNoFile() throws Exception {
        // Serves 2000 zero bytes, so any download that kept running after the cancel would leave a
        // file behind.
        OnlineTestApp.served().put(LINK + "/003.mp3", new byte[2000]);
        start();
        row(2).findViewById(R.id.img_songs_online_download).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Layoutdownload).getVisibility());
        activity.findViewById(R.id.btn_cancel_download).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.Layoutdownload).getVisibility());
        assertFalse(activity.ISDonwloading);
        // Leaves a background transfer time to write something before the test checks that no file
        // exists.
        Thread.sleep(300);
        idle();
        assertFalse(mp3(3).exists());
        assertFalse(shownDownloaded(2));
    }

    @Test
    public void deleteRemovesTheFileAndRelistsAfterTheCaution() throws Exception {
        Files.write(mp3(4).toPath(), new byte[]{1});
        start();
        row(3).findViewById(R.id.img_songs_online_delete).performClick();
        // The file is already gone before the dialog is answered. Pressing the positive button
        // only relists the rows and shows the toast.
        assertFalse(mp3(4).exists());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(shownDownloaded(3));
        assertEquals(app.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadAllFetchesEveryMissingSuraThroughTheQueue() throws Exception {
        // Writes every sura except 5 and 6, so download-all has exactly two files to fetch. These
        // are rows 4 and 5.
        for (int sura = 1; sura <= 114; sura++)
            if (sura != 5 && sura != 6) Files.write(mp3(sura).toPath(), new byte[]{1});
        OnlineTestApp.served().put(LINK + "/005.mp3", new byte[]{5, 5, 5});
        OnlineTestApp.served().put(LINK + "/006.mp3", new byte[]{6, 6});
        start();
        activity.findViewById(R.id.btn_download_all).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Layoutdownload_all).getVisibility());
        waitFor(() -> !activity.ISDonwloading);
        assertArrayEquals(new byte[]{5, 5, 5}, Files.readAllBytes(mp3(5).toPath()));
        assertArrayEquals(new byte[]{6, 6}, Files.readAllBytes(mp3(6).toPath()));
        assertEquals(View.GONE, activity.findViewById(R.id.Layoutdownload_all).getVisibility());
        // Once no sura is missing, the download-all button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_download_all).getVisibility());
        assertTrue(shownDownloaded(4) && shownDownloaded(5));
    }

    @Test
    public void tapPlaysTheSuraInTheOnlinePlayerAndStopReturnsToTheMenu() {
        start();
        ListView list = activity.findViewById(R.id.lvVideo);
        // Clicks list position 2, which is sura 3.
        list.performItemClick(row(2), 2, 0);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(b_q_online.class.getName(), player.getComponent().getClassName());
        // RecitesAYA carries the clicked position 2, not the sura number 3.
        assertEquals(2, player.getIntExtra("RecitesAYA", -1));
        assertEquals("husr_warsh", player.getStringExtra("RecitesServer"));
        assertEquals(LINK, player.getStringExtra("Web_link"));
        // Suralist is a comma-separated list of sura numbers starting at 1.
        assertTrue(player.getStringExtra("Suralist").startsWith("1,2,3,"));

        // A result with request code 2 from the player makes the activity open MainActivity and
        // finish.
        shadowOf(activity).receiveResult(player, 2, new Intent());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
