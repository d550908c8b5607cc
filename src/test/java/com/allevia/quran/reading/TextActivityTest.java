/*
 * Robolectric tests of the plain-text screen that the reader opens through TextActivity.newIntent.
 * They cover the shown text and title, the zoom bounds and the size kept between openings,
 * recolouring through ColorActivity with the colours kept between openings, and sharing through a
 * chooser. Opening a second instance inside a test shows what the screen has stored.
 */
package com.allevia.quran.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;

import com.allevia.hwarch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    static final String TEXT = "الحمد لله رب العالمين";

    /** Opens the screen through newIntent, as the reader does. */
    private TextActivity open() {
        // A bare Activity stands in as the caller. newIntent starts TextActivity from it, and the
        // started intent is then read back from the caller's shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        TextActivity.newIntent(caller, TEXT, "Al-Fatiha");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(TextActivity.class, intent).setup().get();
    }

    private static float sizeSp(TextActivity activity) {
        TextView text = activity.findViewById(R.id.tv_text);
        // Divides the pixel size by the pixel size of 1 sp, which gives the size in sp under any
        // display density.
        return text.getTextSize() / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1,
                activity.getResources().getDisplayMetrics());
    }

    @Test
    public void showsTheTextAndZoomsWithinItsBoundsKeepingTheSize() {
        TextActivity activity = open();
        assertEquals("Al-Fatiha", ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString());
        TextView text = activity.findViewById(R.id.tv_text);
        assertEquals(TEXT, text.getText().toString());
        assertNotNull(text.getTypeface());
        assertEquals(18f, sizeSp(activity), 0.01f);

        activity.findViewById(R.id.zoom_in).performClick();
        // One zoom-in step adds 2 sp, taking the default 18 to 20.
        assertEquals(20f, sizeSp(activity), 0.01f);
        for (int i = 0; i < 20; i++) {
            activity.findViewById(R.id.zoom_in).performClick();
        }
        // Twenty more steps would reach 60 sp, but the size stops at 50.
        assertEquals(50f, sizeSp(activity), 0.01f);
        for (int i = 0; i < 30; i++) {
            activity.findViewById(R.id.zoom_out).performClick();
        }
        // Thirty steps down would pass below zero, but the size stops at 10.
        assertEquals(10f, sizeSp(activity), 0.01f);
        // One step up leaves 12 sp. A newly opened screen must start at that size, not at the
        // default 18.
        activity.findViewById(R.id.zoom_in).performClick();

        assertEquals(12f, sizeSp(open()), 0.01f);
    }

    /** Taps a control, picks the swatch with the given colour in ColorActivity and hands the result back. */
    private static void pick(TextActivity activity, int control, int requestCode, String color) {
        activity.findViewById(control).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ColorActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        ColorActivity picker = Robolectric.buildActivity(ColorActivity.class, request.intent).setup().get();
        // Each swatch is found by its tag, the colour string itself, for example "#FFF8E1".
        picker.getWindow().getDecorView().findViewWithTag(color).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Delivers the picker's result to the screen under the original request, so it arrives
        // with the request code that the screen asked with.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int background(TextActivity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.background).getBackground()).getColor();
    }

    @Test
    public void recoloursThroughColorActivityAndKeepsTheColours() {
        TextActivity activity = open();
        TextView text = activity.findViewById(R.id.tv_text);
        // Before any change, the text is opaque black on an opaque white background.
        assertEquals(0xFF000000, text.getCurrentTextColor());
        assertEquals(0xFFFFFFFF, background(activity));

        // The text colour uses request code 100 and the background uses 101. Both results are read
        // back as opaque colours, for example 0xFFFFF8E1.
        pick(activity, R.id.text_color, 100, "#FFF8E1");
        pick(activity, R.id.bg_color, 101, "#121212");
        assertEquals(0xFFFFF8E1, text.getCurrentTextColor());
        assertEquals(0xFF121212, background(activity));

        // A new instance shows the picked colours, so they are stored and not only applied to the
        // first instance's views.
        TextActivity again = open();
        assertEquals(0xFFFFF8E1, ((TextView) again.findViewById(R.id.tv_text)).getCurrentTextColor());
        assertEquals(0xFF121212, background(again));
    }

    @Test
    public void sharesTheText() {
        TextActivity activity = open();
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(TEXT, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
