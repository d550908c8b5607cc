/*
 * Robolectric tests of the ayah search screen. Each test rebuilds the test database, starts the
 * activity, types a query into the search field and lays the list out so that its rows exist as
 * views. The tests then check which ayat match, how a row is shown, and which page number the
 * activity returns when a row is tapped.
 */
package com.allevia.quran.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allevia.hwarch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuranSearchActivityTest {

    private QuranSearchActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        // The database must be written before the activity is built, because setup alone already
        // fills the list with every stored ayah.
        QuranTestDb.create(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(QuranSearchActivity.class).setup().get();
        list = activity.findViewById(R.id.rec_index);
    }

    private void type(String query) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(query);
        // Runs the work that the text change posted to the main thread, so the adapter holds the
        // filtered rows before anything reads them.
        shadowOf(Looper.getMainLooper()).idle();
        // Without a measure and layout pass the RecyclerView creates no child views, and
        // getChildAt would return null. A height of 2000 leaves room for every matching row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
    }

    private String row(int index, int id) {
        return ((TextView) list.getChildAt(index).findViewById(id)).getText().toString();
    }

    @Test
    public void findsAyatByTextAndReturnsThePageOfTheTappedOne() {
        assertEquals(QuranTestDb.AYAT.length, list.getAdapter().getItemCount());

        // Typed without diacritics: matches the stored search text, shows the ayah as written.
        type("يؤمنون");
        // The query occurs in the search text of AYAT[9], AYAT[10] and AYAT[12] (2:3, 2:4 and
        // 2:6), but not in their diacritised text.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(QuranTestDb.AYAT[9][0], row(0, R.id.tv_qs_aya_text));
        assertEquals("3", row(0, R.id.tv_qs_aya_num));
        assertEquals("البقرة", row(0, R.id.tv_qs_sura_name));

        // The third match is AYAT[12], ayah 6 of al-Baqarah, which QuranTestDb puts on page 3.
        list.getChildAt(2).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra(Intent.EXTRA_TEXT, 0));
    }

    @Test
    public void noMatchShowsNothingAndAnEmptyQueryShowsAllAgain() {
        type("الرحمن");
        // Matches the search text of AYAT[0] and AYAT[2], the two ayat that contain the word.
        assertEquals(2, list.getAdapter().getItemCount());
        type("سبحان");
        assertEquals(0, list.getAdapter().getItemCount());
        type("");
        assertEquals(QuranTestDb.AYAT.length, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        // The first row of the full list is 1:1, which is stored on page 1.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra(Intent.EXTRA_TEXT, 0));
    }
}
