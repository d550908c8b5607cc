/*
 * Robolectric tests of the tafsir and e3rab screens. A screen is started the way the reader starts
 * it, with sura index 1 and page 2. The tests then check the sura, ayah and book pickers and the
 * rows of the tafsir list. Each row must show "<ayah>\n" followed by the QuranTestDb tag of the
 * selected column, sura and ayah.
 */
package com.allevia.quran.reading;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allevia.hwarch.R;
import com.allevia.quran.reading.activity.E3rabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TafsirTest {

    /** The reader's page index whose first ayah (in al-Baqarah) is shown. */
    static final int PAGE = 2;

    @Before
    public void setUp() {
        QuranTestDb.create(RuntimeEnvironment.getApplication());
    }

    /** Starts the screen as the reader does: sura 2 (index 1) and a page of it. */
    static <T extends Activity> T start(Class<T> cls) {
        // The sura extra is a zero-based picker index, so 1 means al-Baqarah.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("suraForTafseer", 1).putExtra("pageForTafseer", PAGE);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs the work that the activity posted during setup, so the pickers and the list are
        // filled before the test looks at them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static List<String> shown(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rec_tafsir);
        list.measure(0, 0);
        // A 400-pixel height creates only the rows that fit, so the result covers the visible rows
        // and not the whole adapter.
        list.layout(0, 0, 480, 400);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_tafsir_aya)).getText().toString());
        }
        return rows;
    }

    static void assertShows(Activity activity, String column) {
        // The ayah that the reader's page index maps to. The screen is expected to preselect this
        // ayah.
        int ayah = QuranData.getAyahForPageArray[PAGE];
        Spinner ayat = activity.findViewById(R.id.spr_tafsier_aya);
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spr_tafsier_sura)).getSelectedItemPosition());
        // The count comes from quran_index's num_ayat, not from the seven stored rows.
        assertEquals(286, ayat.getCount());
        // Picker positions are zero-based, so ayah n sits at position n - 1.
        assertEquals(ayah - 1, ayat.getSelectedItemPosition());
        RecyclerView list = activity.findViewById(R.id.rec_tafsir);
        assertEquals(7, list.getAdapter().getItemCount());
        List<String> rows = shown(activity);
        // The list may be scrolled to the selected ayah, so the expected text of row 0 is built
        // from the first visible position.
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        assertEquals((first + 1) + "\n" + QuranTestDb.text(column, 2, first + 1), rows.get(0));
        // The selected ayah's row sits ayah - 1 - first children down. For example, with first = 2
        // and ayah = 4, it is child 1.
        assertEquals(ayah + "\n" + QuranTestDb.text(column, 2, ayah), rows.get(ayah - 1 - first));
    }

    @Test
    public void eachBookShowsItsColumnForTheSuraAndAyah() {
        TafsirActivity activity = start(TafsirActivity.class);
        Spinner books = activity.findViewById(R.id.spr_tafsier_book);
        // There are four books although COLUMNS has five entries, because e3rab_quran is not
        // offered as a book.
        assertEquals(4, books.getCount());
        assertShows(activity, "tafsir_moysar");
        // Counting down from 3 makes each selection differ from the previous one, including the
        // final return to 0 after the default of 0. A selection equal to the current one would not
        // report a change.
        for (int book = 3; book >= 0; book--) {
            books.setSelection(book);
            shadowOf(Looper.getMainLooper()).idle();
            assertShows(activity, QuranTestDb.COLUMNS[book]);
        }
    }

    @Test
    public void choosingASuraShowsItsAyat() {
        TafsirActivity activity = start(TafsirActivity.class);
        ((Spinner) activity.findViewById(R.id.spr_tafsier_sura)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, ((Spinner) activity.findViewById(R.id.spr_tafsier_aya)).getCount());
        List<String> rows = shown(activity);
        RecyclerView list = activity.findViewById(R.id.rec_tafsir);
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        assertEquals((first + 1) + "\n" + QuranTestDb.text("tafsir_moysar", 1, first + 1), rows.get(0));
    }

    @Test
    public void e3rabShowsItsColumnWithoutTheBookChoice() {
        E3rabActivity activity = start(E3rabActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.spr_tafsier_book).getVisibility());
        assertShows(activity, "e3rab_quran");
    }
}
