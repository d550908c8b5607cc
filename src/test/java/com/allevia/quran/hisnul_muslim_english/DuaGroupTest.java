/*
 * Robolectric tests of DuaGroupActivity, which shows one of three lists depending on the intent it
 * is started with: the groups, one group's duas with bookmark check boxes, or the groups that hold
 * bookmarks. Rows come from a loader, so start polls the main looper until the loader has
 * delivered. The other helpers read rows from the adapter, follow item clicks and the bookmarks
 * button through the intents they start, and toggle check boxes. Bookmarks are written to the
 * database behind ExternalDbOpenHelper's shared instance, which forgetDatabase closes and clears
 * so that each test opens it afresh.
 */
package com.allevia.quran.hisnul_muslim_english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import com.allevia.hwarch.R;
import com.allevia.quran.hisnul_muslim_english.database.ExternalDbOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DuaGroupTest {

    /**
     * Runs both before and after each test. One test also calls it midway, to force the database
     * to be reopened from its file.
     */
    @Before
    @After
    public void forgetDatabase() {
        // each test has its own app folder; the helper is made again in it
        if (ExternalDbOpenHelper.sInstance != null) {
            ExternalDbOpenHelper.sInstance.close();
        }
        ExternalDbOpenHelper.sInstance = null;
    }

    /** Starts the screen and waits until its loader has delivered. */
    private static DuaGroupActivity start(Intent intent) throws InterruptedException {
        DuaGroupActivity screen = Robolectric.buildActivity(DuaGroupActivity.class, intent).setup().get();
        LoaderManager loaders = LoaderManager.getInstance(screen);
        // The loader works off the main thread. The loop sleeps 5 ms and then runs whatever
        // results were posted, at most 1000 times (about 5 s), until no loader is running.
        for (int i = 0; i < 1000 && loaders.hasRunningLoaders(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here rather than returning a screen whose rows are still missing.
        assertFalse(loaders.hasRunningLoaders());
        return screen;
    }

    private static DuaGroupActivity home() throws InterruptedException {
        return start(new Intent());
    }

    private static ListView list(DuaGroupActivity screen) {
        return screen.findViewById(R.id.dua_list);
    }

    private static View row(DuaGroupActivity screen, int position) {
        return list(screen).getAdapter().getView(position, null, list(screen));
    }

    private static List<String> texts(DuaGroupActivity screen, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list(screen).getAdapter().getCount(); i++) {
            View row = row(screen, i);
            // Id 0 means the row is itself a TextView, as in the lists of groups. Otherwise the
            // text comes from that child view.
            texts.add(((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString());
        }
        return texts;
    }

    /** Taps a row of a list of groups and opens the screen it asks for. */
    private static DuaGroupActivity openGroup(DuaGroupActivity screen, int position) throws InterruptedException {
        // The position is passed as both position and id. The item listener starts the next
        // screen, and that intent is taken from the shadow and started with its loader awaited.
        list(screen).performItemClick(row(screen, position), position, position);
        return start(shadowOf(screen).getNextStartedActivity());
    }

    private static DuaGroupActivity bookmarks(DuaGroupActivity home) throws InterruptedException {
        home.findViewById(R.id.dua_bookmarks).performClick();
        return start(shadowOf(home).getNextStartedActivity());
    }

    private static void toggle(DuaGroupActivity group, int position) {
        ((CheckBox) row(group, position).findViewById(R.id.dua_bookmark)).performClick();
    }

    @Test
    public void groupsAndAGroupsDuas() throws InterruptedException {
        DuaGroupActivity home = home();
        // The home list has six groups, the first titled When waking up, and it shows the
        // bookmarks button.
        assertEquals(6, list(home).getAdapter().getCount());
        assertEquals("When waking up", texts(home, 0).get(0));
        assertEquals(View.VISIBLE, home.findViewById(R.id.dua_bookmarks).getVisibility());

        DuaGroupActivity group = openGroup(home, 0);
        assertEquals("When waking up", ((TextView) group.findViewById(R.id.dua_title)).getText().toString());
        // The first group holds two duas. Each row shows the Arabic text, a translation and a
        // reference, and no row is bookmarked at first.
        assertEquals(2, list(group).getAdapter().getCount());
        assertEquals("الْحَمْدُ لِلَّهِ الَّذِي أَحْيَانَا بَعْدَ مَا أَمَاتَنَا وَإِلَيْهِ النُّشُورُ", texts(group, R.id.dua_ar).get(0));
        assertTrue(texts(group, R.id.dua_translation).get(1).startsWith("All praise is for Allah who restored"));
        assertEquals("At-Tirmidhi", texts(group, R.id.dua_reference).get(1));
        assertFalse(((CheckBox) row(group, 0).findViewById(R.id.dua_bookmark)).isChecked());
    }

    @Test
    public void bookmarksAcrossGroupsRemovedAndKept() throws InterruptedException {
        DuaGroupActivity home = home();
        // Bookmarks the second dua of the first group and the first dua of the third group. The
        // bookmarks screen opened next lists both groups, so each toggle is stored at once.
        toggle(openGroup(home, 0), 1);
        toggle(openGroup(home, 2), 0);

        DuaGroupActivity marked = bookmarks(home);
        // The bookmarks screen hides its own bookmarks button.
        assertEquals(View.GONE, marked.findViewById(R.id.dua_bookmarks).getVisibility());
        List<String> groups = texts(marked, 0);
        // Only groups with a bookmark are listed, in their home order.
        assertEquals(2, groups.size());
        assertEquals("When waking up", groups.get(0));
        assertEquals("Before entering the toilet", groups.get(1));

        DuaGroupActivity waking = openGroup(marked, 0);
        // Opened from the bookmarks screen, a group lists only its bookmarked duas. Here that is
        // one row: the second dua seen earlier, with the At-Tirmidhi reference.
        assertEquals(1, list(waking).getAdapter().getCount());
        assertEquals("At-Tirmidhi", texts(waking, R.id.dua_reference).get(0));
        toggle(waking, 0);
        // Unchecking the box on this screen removes the bookmark, so only the toilet group
        // remains.
        assertEquals(1, texts(bookmarks(home), 0).size());

        // the database is opened again from its file: the copy is kept, with the bookmark
        forgetDatabase();
        home = home();
        // After the reopen, exactly one bookmark is left. The third group's first dua is still
        // checked; the first group's second dua is not.
        assertEquals(1, texts(bookmarks(home), 0).size());
        assertTrue(((CheckBox) row(openGroup(home, 2), 0).findViewById(R.id.dua_bookmark)).isChecked());
        assertFalse(((CheckBox) row(openGroup(home, 0), 1).findViewById(R.id.dua_bookmark)).isChecked());
    }

    @Test
    public void noBookmarks() throws InterruptedException {
        DuaGroupActivity marked = bookmarks(home());
        // With no bookmark the list is empty and dua_empty is shown.
        assertEquals(0, list(marked).getAdapter().getCount());
        assertEquals(View.VISIBLE, marked.findViewById(R.id.dua_empty).getVisibility());
    }
}
