/*
 * Checks the Subha counter: each tap on the count view adds one, and the total is kept in default
 * shared preferences under athkar_counter. A newly built activity therefore shows the same number,
 * and reset zeroes both the view and the stored value.
 */
package com.allevia.quran.sebhah;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.allevia.hwarch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubhaTest {
    /**
     * Reads the count as displayed, so the checks compare the text the user sees, not a field.
     */
    static String count(Subha subha) {
        return ((TextView) subha.findViewById(R.id.subha_count)).getText().toString();
    }

    @Test
    public void countsTapsResetsAndKeepsTheCountForTheNextVisit() {
        Subha subha = Robolectric.buildActivity(Subha.class).setup().get();
        assertEquals("0", count(subha));
        subha.findViewById(R.id.subha_count).performClick();
        subha.findViewById(R.id.subha_count).performClick();
        subha.findViewById(R.id.subha_count).performClick();
        assertEquals("3", count(subha));

        Subha reopened = Robolectric.buildActivity(Subha.class).setup().get();
        assertEquals("3", count(reopened));
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(subha).getInt("athkar_counter", 0));

        reopened.findViewById(R.id.subha_reset).performClick();
        assertEquals("0", count(reopened));
        assertEquals("0", count(Robolectric.buildActivity(Subha.class).setup().get()));
    }
}
