/*
 * Two scenarios on the Help screen, each with an expansion file written first by
 * ExpansionFileForTests: a whole file that passes validation and plays its sample, and a damaged
 * one that fails and is then deleted. check clicks the check button and polls the validation
 * label, sleeping and idling the main looper, because the validation runs off the main thread and
 * posts its result. Deleting the file ends the process, so that test installs a SecurityManager
 * that turns System.exit into an exception the test can catch.
 */
package com.allevia.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.allevia.hwarch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.security.Permission;

/** Help: check that the sound file is there and whole, play its sample, and delete it. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    private static String text(Help help, int id) {
        return ((TextView) help.findViewById(id)).getText().toString();
    }

    /** Clicks "check" and waits for the validation that runs in the background. */
    private static void check(Help help) throws InterruptedException {
        help.findViewById(R.id.check_sound_files).performClick();
        String verifying = help.getString(R.string.text_verifying_sound_files);
        // Gives up after 500 rounds of 10 ms, about five seconds, and returns either way; an
        // assert that follows then fails on a label that still shows the verifying text.
        for (int i = 0; i < 500 && verifying.equals(text(help, R.id.help_validate_sound_files)); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void checksValidatesAndPlaysTheSample() throws Exception {
        ExpansionFileForTests.make(RuntimeEnvironment.getApplication(), false);
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        check(help);
        assertEquals(help.getString(R.string.sound_files_found), text(help, R.id.help_check_sound_files));
        assertEquals(help.getString(R.string.sound_files_ok), text(help, R.id.help_validate_sound_files));

        TextView sample = help.findViewById(R.id.test_sound_files);
        assertEquals(View.VISIBLE, sample.getVisibility());
        // The first click starts the sample and the second stops it; the label text shows each
        // state.
        sample.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(help.getString(R.string.sound_is_being_tested), sample.getText().toString());
        sample.performClick();
        assertEquals(help.getString(R.string.sound_test_stopped), sample.getText().toString());

        help.findViewById(R.id.welcomeTV).performClick();
        assertEquals("com.solravia.data.google.DownloadActivity",
                shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDamagedFileFailsAndIsDeletedForANewDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File sound = ExpansionFileForTests.make(app, true);
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        check(help);
        assertEquals(help.getString(R.string.text_validation_failed), text(help, R.id.help_validate_sound_files));

        // Deleting restarts the app: the launcher in a fresh task, then the process ends.
        SecurityManager exitTrap = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(exitTrap);
        try {
            help.findViewById(R.id.download_sound_files).performClick();
            fail("the app was not restarted");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Removed in finally, so later tests can exit normally even if the click never threw.
            System.setSecurityManager(null);
        }
        // The file is already gone by the time exit is reached.
        assertFalse(sound.exists());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // The same Help instance checks again and now finds no file.
        check(help);
        assertEquals(help.getString(R.string.sound_files_Not_found), text(help, R.id.help_check_sound_files));
    }
}
