/*
 * Finds the launcher activity through the PackageManager's launch intent and builds it with
 * Robolectric, passing that intent. It then collects the texts of all visible views, depth first
 * from the decor view, prints them, and checks the screen. Printing comes before the asserts, so
 * the screen is shown even when a check fails.
 */
package com.allevia.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Starts the app as Android does (the App class, then the manifest's launcher activity) and prints
 * what its screen shows. README's start command runs this test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity; it returns
        // null if there is none, and the next line would then throw.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen of " + launcher.getSimpleName() + ":");
        for (String text : texts) {
            System.out.println("  " + text.replace("\n", " | "));
        }
        assertEquals(MainActivity.class, launcher);
        // The year comes from the clock at run time, so some visible text must contain the current
        // year.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains(year)));
        // contains() needs a view whose whole text equals the label; these are the English
        // strings.
        assertTrue(texts.contains("Read the Quran"));
        assertTrue(texts.contains("Prayer times"));
    }

    /**
     * Depth-first, parent before children; a hidden group cuts off its whole subtree even where
     * the children are VISIBLE, and empty texts are skipped.
     */
    static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
