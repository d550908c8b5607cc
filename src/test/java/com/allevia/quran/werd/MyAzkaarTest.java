/*
 * Exercises the personal azkar list: a privacy notice on first open, adding entries through
 * MyDialogFragment, counting a row down by tapping it, and deleting rows. add() follows the user's
 * route, which is the add button, the dialog's two fields and the keyboard's done action. It
 * flushes fragment transactions so the dialog exists before its fields are filled and any
 * dismissal has run afterward. Rows are built straight from the list's adapter, so each check sees
 * the adapter's current data. Deletions are checked in both databases the handler is opened on.
 */
package com.allevia.quran.werd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.allevia.hwarch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyAzkaarTest {

    private static MyAzkaarListActivity start() {
        return Robolectric.buildActivity(MyAzkaarListActivity.class).setup().get();
    }

    /** The add button, then the dialog's fields, submitted from the count field's keyboard action. */
    private static void add(MyAzkaarListActivity screen, String zikr, String count) {
        screen.findViewById(R.id.add_zikr).performClick();
        // Without this the dialog fragment is not yet added, and findFragmentByTag would give
        // null.
        screen.getFragmentManager().executePendingTransactions();
        MyDialogFragment dialog = (MyDialogFragment) screen.getFragmentManager().findFragmentByTag("fragment_edit_name");
        dialog.mNewAzkar.setText(zikr);
        dialog.mCounter.setText(count);
        dialog.mCounter.onEditorAction(EditorInfo.IME_ACTION_DONE);
        screen.getFragmentManager().executePendingTransactions();
    }

    private static View row(MyAzkaarListActivity screen, int position) {
        ListView list = screen.lvProduct;
        // A null convertView makes the adapter build a fresh row bound to its current data,
        // detached from the ListView.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void privacyMessageShowsOnce() {
        MyAzkaarListActivity screen = start();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        assertEquals(screen.getString(R.string.private_azkar_msg), ((TextView) first.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, screen.NoData.getVisibility());

        start();
        // A second start leaves the latest dialog unchanged, which is how the test sees that no
        // new notice was shown.
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void addTwoCountOneDownAndDeleteOne() {
        MyAzkaarListActivity screen = start();
        add(screen, "Subhan Allah", "3");
        // an empty count keeps the dialog open and adds nothing
        add(screen, "Allahu Akbar", "");
        assertEquals(1, screen.lvProduct.getAdapter().getCount());
        // The dialog is still open after the empty count, and the same instance accepts a count of
        // 2 on the second try.
        MyDialogFragment open = (MyDialogFragment) screen.getFragmentManager().findFragmentByTag("fragment_edit_name");
        open.mCounter.setText("2");
        open.mCounter.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(2, screen.lvProduct.getAdapter().getCount());
        assertEquals(View.GONE, screen.NoData.getVisibility());

        View first = row(screen, 0);
        assertEquals("Subhan Allah", text(first, R.id.zikr_text));
        first.performClick();
        first.performClick();
        // Each tap lowers the counter by one, so two taps bring 3 down to 1.
        assertEquals("1", text(first, R.id.zikr_counter));

        // Deleting row 0 shifts Allahu Akbar into position 0, and the deleted name must be gone
        // from both databases.
        first.findViewById(R.id.zikr_delete).performClick();
        assertEquals(1, screen.lvProduct.getAdapter().getCount());
        assertEquals("Allahu Akbar", text(row(screen, 0), R.id.zikr_text));
        for (String db : new String[]{"My_Azkar", "My_Azkar_temp"}) {
            assertEquals(Arrays.asList("Allahu Akbar"), new SQLiteDatabaseHandler(screen, db).getNames());
        }
        row(screen, 0).findViewById(R.id.zikr_delete).performClick();
        assertEquals(View.VISIBLE, screen.NoData.getVisibility());

        // A new activity reads the stored list, which is empty after both deletions.
        MyAzkaarListActivity again = start();
        assertNotSame(screen, again);
        assertEquals(0, again.lvProduct.getAdapter().getCount());
    }
}
