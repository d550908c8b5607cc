/*
 * Two tests run on a HadithToday screen built fresh in setUp. LocalWeb is installed once for the
 * class, so web requests are answered with files that a test registers through serve. AsyncTask
 * bodies run inline, and each step idles the main looper so that posted results reach the views.
 * One test covers the built-in hadith with its translation and sharing; the other covers the ad
 * pager, its dots, and flipping after a resume.
 */
package com.allevia.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.allevia.hwarch.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * HadithToday and the ad carousel of its screen. ClassAds ends the screen a second after its
 * report: the clock is never moved.
 */
@RunWith(RobolectricTestRunner.class)
public class HadithTodayTest {
    ActivityController<HadithToday> controller;
    HadithToday activity;

    @BeforeClass
    public static void web() {
        LocalWeb.install();
    }

    @Before
    public void setUp() {
        // Runs each AsyncTask body at once on the calling thread, so the translation request
        // finishes inside the click that starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(HadithToday.class).setup();
        activity = controller.get();
        // Lets the work posted during setup finish before any test reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void builtInHadithIsTranslatedAndSharedWithItsTranslation() throws Exception {
        String hadith = ((TextView) activity.findViewById(R.id.hadith_message)).getText().toString();
        // Only the prefix is compared; the full text is reused below as the start of the shared
        // message.
        assertTrue(hadith.startsWith("\u0639\u0646 \u0623\u0628\u064a \u0623\u0645\u0627\u0645\u0629"));

        // The translation reply is registered under this name, and the click fills the translated
        // view from its result field.
        LocalWeb.serve("translate_en.json", "{\"result\": \"Read the Quran, for it will come as an intercessor\"}".getBytes("UTF-8"));
        activity.findViewById(R.id.hadith_translate_en).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView translated = activity.findViewById(R.id.hadith_translated_message);
        assertEquals("Read the Quran, for it will come as an intercessor", translated.getText().toString());
        // Once a translation is shown, hadith_googl_translate is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.hadith_googl_translate).getVisibility());

        activity.findViewById(R.id.hadith_share).performClick();
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the hadith, a newline and the translation, and it ends with the app's
        // store id.
        assertTrue(text.startsWith(hadith + "\nRead the Quran"));
        assertTrue(text.endsWith("details?id=com.allevia.hwarch"));
    }

    @Test
    public void carouselShowsLoadedAdsWithDotsAndFlipsAgainAfterResume() {
        ViewPager pager = activity.findViewById(R.id.ads_view_pager);
        LinearLayout dots = activity.findViewById(R.id.layoutDots);
        assertEquals("a banner and a native ad", 2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.parentdotsLayout).getVisibility());
        assertEquals(2, dots.getChildCount());
        // shown is 0 or 1, so 1 - shown is the other page.
        int shown = pager.getCurrentItem();

        // Pausing stops the automatic flip; after resume and an idle the pager must have moved one
        // step, for example from page 0 to page 1.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the flipping stopped by onPause goes on", 1 - shown, pager.getCurrentItem());
    }
}
