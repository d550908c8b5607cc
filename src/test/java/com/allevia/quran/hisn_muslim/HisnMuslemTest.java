/*
 * Robolectric tests of the Hisn al-Muslim screens. They cover the menu activity, whose category
 * buttons start HisnMuslemListActivity for the chosen category, and that list screen, which shows
 * the category's adhkar with tap counters and is backed by an azkar.sqlite database. openCategory
 * follows a button click through the intent it starts into a new list activity. row builds rows
 * straight from the adapter, so texts and counters can be read without layout. The tests cover
 * titles, row contents, the fade-in, counting down, the vibrate switch kept in shared preferences,
 * and the message shown for an empty category.
 */
package com.allevia.quran.hisn_muslim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.allevia.hwarch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HisnMuslemTest {

    /** Taps a category button of the menu and opens the screen it asks for. */
    private static HisnMuslemListActivity openCategory(int buttonId) {
        HisnMuslemActivity menu = Robolectric.buildActivity(HisnMuslemActivity.class).setup().get();
        menu.findViewById(buttonId).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        // The click must start the list screen. The same intent, with its extras, then builds that
        // screen, as Android would.
        assertEquals(HisnMuslemListActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HisnMuslemListActivity.class, next).setup().get();
    }

    /**
     * getView with no recycled view builds a fresh row from the adapter's data. That row is not
     * one of the list's children, so effects on screen such as alpha are checked through
     * getChildAt instead.
     */
    private static View row(HisnMuslemListActivity screen, int position) {
        ListView list = screen.lvProduct;
        return list.getAdapter().getView(position, null, list);
    }

    private static String count(View row) {
        return ((TextView) row.findViewById(R.id.zikr_counter)).getText().toString();
    }

    @Test
    public void categoryButtonOpensItsAdhkar() {
        // frames (layout, animation) come only as the test moves the clock
        ShadowChoreographer.setPaused(true);
        HisnMuslemActivity menu = Robolectric.buildActivity(HisnMuslemActivity.class).setup().get();
        assertEquals("Morning remembrance", ((TextView) menu.findViewById(R.id.c1)).getText().toString());
        assertEquals("Seeking forgiveness", ((TextView) menu.findViewById(R.id.c30)).getText().toString());

        HisnMuslemListActivity screen = openCategory(R.id.c3);
        // Button c3 passes category code 3.
        assertEquals(3, screen.code);
        assertEquals("Before sleeping", ((TextView) screen.findViewById(R.id.hisn_title)).getText().toString());
        assertEquals(4, screen.lvProduct.getAdapter().getCount());
        assertEquals(View.GONE, screen.NoData.getVisibility());
        View first = row(screen, 0);
        assertEquals("بِاسْمِكَ اللَّهُمَّ أَمُوتُ وَأَحْيَا", ((TextView) first.findViewById(R.id.zikr_text)).getText().toString());
        // The first zikr of this category is said once, so its counter starts at 1.
        assertEquals("1", count(first));
        // the shown rows fade in over three seconds, to full opacity (alpha 1)
        ListView list = screen.lvProduct;
        // Moves the clock 100 ms at a time, for at most 20 steps (2 s), until the first row is
        // laid out and has begun to fade in from alpha 0.
        for (int i = 0; i < 20 && (list.getChildCount() == 0 || list.getChildAt(0).getAlpha() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View shown = list.getChildAt(0);
        // One second into the three-second fade, alpha lies strictly between 0 and 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("alpha " + shown.getAlpha(), shown.getAlpha() > 0 && shown.getAlpha() < 1);
        // Three more seconds take the clock past the end of the fade.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1f, shown.getAlpha(), 0f);
    }

    @Test
    public void tapsCountDownAndVibrateOnlyInVibrateMode() {
        HisnMuslemListActivity screen = openCategory(R.id.c3);
        Vibrator vibrator = (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);

        View once = row(screen, 0);
        once.performClick();
        // A tap takes the count from 1 to 0. A second tap leaves it at 0, so the count does not go
        // below zero.
        assertEquals("0", count(once));
        once.performClick();
        assertEquals("0", count(once));
        // Vibrate mode is off at first, so these taps do not vibrate.
        assertFalse(shadowOf(vibrator).isVibrating());

        SwitchCompat vibrate = screen.findViewById(R.id.vibrate_mode);
        // Tapping the switch turns vibrate mode on and stores true under this preference key.
        vibrate.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen)
                .getBoolean("com.allevia.quran.PREF_daily_vibrate_mode_satatus", false));
        // the rebuilt list keeps the counts already made
        assertEquals("0", count(row(screen, 0)));
        View tasbih = row(screen, 1);
        tasbih.performClick();
        // One tap takes this row's count from 33 to 32. In vibrate mode the tap also vibrates for
        // 100 ms.
        assertEquals("32", count(tasbih));
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(100, shadowOf(vibrator).getMilliseconds());

        // the mode is kept for the next visit
        assertTrue(((SwitchCompat) openCategory(R.id.c1).findViewById(R.id.vibrate_mode)).isChecked());
    }

    @Test
    public void emptyCategoryShowsNoData() {
        HisnMuslemListActivity screen = openCategory(R.id.c30);
        // Category c30 has no rows, so the adapter is empty and the NoData view is shown.
        assertEquals(0, screen.lvProduct.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.NoData.getVisibility());
        // The database file exists in the app's database folder even when the category is empty.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("azkar.sqlite").exists());
    }
}
