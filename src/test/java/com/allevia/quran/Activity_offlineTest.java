/*
 * A single Robolectric scenario drives Activity_offline from end to end: the full list, a new
 * favourite group made in AddFavoriteGroupFragment, suras picked in the MultiSpinner dialog, and
 * the group played through OfflinePlayerActivity and QuranPlaybackService. Robolectric only
 * records the activities the app starts, so the test takes each one from the shadow application
 * and opens it by hand. Data moves between the steps only through default shared preferences and
 * intent extras. The playback step needs the expansion file that ExpansionFileForTests writes.
 */
package com.allevia.quran;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.allevia.hwarch.R;
import com.solravia.data.google.OfflinePlayerActivity;
import com.solravia.data.google.QuranPlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** The offline sura list with its favourite groups, up to a group played in its order. */
@RunWith(RobolectricTestRunner.class)
public class Activity_offlineTest {

    private static Activity_offline open(Intent intent) {
        // setup takes the activity through create, start and resume; the idle then runs any posted
        // main-thread work, so the views are settled before assertions.
        Activity_offline list = Robolectric.buildActivity(Activity_offline.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return list;
    }

    /**
     * Sends a raw down and up at point (1, 1) with one timestamp, so the view takes the touch path
     * instead of performClick.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void listsAllSurasThenANewGroupWithTwoSurasPlaysInItsOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity_offline all = open(new Intent(app, Activity_offline.class));
        ListView rows = all.findViewById(R.id.offline_list);
        assertEquals(114, rows.getAdapter().getCount());
        // Index 113 is the last of the 114 rows, so the label numbers are the index plus one.
        assertEquals("114. An-Nas الناس", rows.getAdapter().getItem(113));

        // A new group: its title is saved after "All", and the list reopens on it.
        all.findViewById(R.id.add_group).performClick();
        // The fragment is added by a transaction, and findFragmentByTag only finds it once pending
        // transactions have run.
        all.getFragmentManager().executePendingTransactions();
        AddFavoriteGroupFragment add = (AddFavoriteGroupFragment) all.getFragmentManager().findFragmentByTag("AddFavoriteGroupFragment");
        add.favoriteGroupTitle.setText("Friday");
        add.doneButton.performClick();
        // Groups are stored as an ordered JSON array with All at index 0.
        assertEquals("[\"All\",\"Friday\"]", PreferenceManager.getDefaultSharedPreferences(app).getString("favoriteGroups", null));
        Intent reopen = shadowOf(app).getNextStartedActivity();
        // The new group's id is its index in that array: Friday comes after All, so it is 1.
        assertEquals(1, reopen.getIntExtra("newGroupID", 0));

        // Its suras, chosen in the order Al-Kahf, Al-Fatihah.
        Activity_offline group = open(reopen);
        assertEquals("Friday", Activity_offline.favoriteGroupTitle);
        assertEquals(0, ((ListView) group.findViewById(R.id.offline_list)).getAdapter().getCount());
        tap(group.findViewById(R.id.multiSpinner));
        AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item positions are zero-based: 17 is Al-Kahf, the 18th sura, and 0 is Al-Fatihah. The
        // clicks are made in the order the group should play.
        choose.getListView().performItemClick(null, 17, 17);
        choose.getListView().performItemClick(null, 0, 0);
        choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The spinner shows the picks in click order, not sorted.
        assertEquals("17، 0", ((MultiSpinner) group.findViewById(R.id.multiSpinner)).getAdapter().getItem(0));
        // The picks are saved under favoriteGroups plus the title, as zero-based positions in
        // click order.
        assertEquals("[\"17\",\"0\"]", PreferenceManager.getDefaultSharedPreferences(app).getString("favoriteGroupsFriday", null));

        // Confirming the dialog starts the list again on the group; it now has the two picked
        // suras.
        Activity_offline chosen = open(shadowOf(app).getNextStartedActivity());
        ListView groupRows = chosen.findViewById(R.id.offline_list);
        assertEquals(2, groupRows.getAdapter().getCount());
        assertEquals("18. Al-Kahf الكهف", groupRows.getAdapter().getItem(0));
        groupRows.performItemClick(null, 0, 0);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(OfflinePlayerActivity.class.getName(), play.getComponent().getClassName());

        // The player plays Al-Kahf, then the group's next sura, Al-Fatihah.
        ExpansionFileForTests.make(app, false);
        // The service is built directly and registered as the bind target, so the player's
        // bindService gets this instance and the test can read its fields.
        QuranPlaybackService service = Robolectric.buildService(QuranPlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QuranPlaybackService.class), service.onBind(null));
        Robolectric.buildActivity(OfflinePlayerActivity.class, play).setup();
        ShadowLooper.idleMainLooper();
        // Robolectric only records started services, so the player's start request is delivered to
        // the service by hand.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        ShadowLooper.idleMainLooper();
        // audioIndex is 18 for Al-Kahf, one more than its position 17, so it counts suras from 1;
        // Al-Fatihah at position 0 becomes 1 below.
        assertEquals(18, service.audioIndex);
        // Moving the clock on by SURA_MS, the length every shadowed source reports, ends Al-Kahf,
        // and the service moves to the group's next entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ExpansionFileForTests.SURA_MS));
        assertEquals(1, service.audioIndex);
        assertEquals(true, service.isPlaying());
    }
}
