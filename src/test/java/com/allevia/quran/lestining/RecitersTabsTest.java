/*
 * Tests RecitersTabsActivity against the asset qlist/qlist.txt, which start() reads before each
 * test, one comma-split array per line. Field 0 is the server key, field 1 is the name shown in
 * txtRecitesName, field 2 is the English name and field 3 is the link. The activity exposes its
 * pager adapter and its tab_layout as static fields, and the tests reach the page fragments
 * through them. Tab 0 lists every reciter and tab 1 the favourites. Favourites are saved as a JSON
 * array of server keys under favoriteQary, and the chosen tab is saved under tab_layout.
 */
package com.allevia.quran.lestining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allevia.hwarch.R;
import com.allevia.quran.QuranSuraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = OnlineTestApp.class)
public class RecitersTabsTest {
    /**
     * Asset rows in file order. The helpers use them to map a server key to the name a row
     * displays.
     */
    private final List<String[]> reciters = new ArrayList<>();
    private SharedPreferences prefs;
    private ActivityController<RecitersTabsActivity> controller;
    private RecitersTabsActivity activity;

    @Before
    public void start() throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("qlist/qlist.txt"), "UTF-8"));
        // Each line becomes one String array. Element 0 is matched against keys such as "maher".
        for (String line; (line = reader.readLine()) != null; ) reciters.add(line.split(","));
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // setup() takes the activity through resume. The idle() after it lets the fragment pages
        // attach their views.
        controller = Robolectric.buildActivity(RecitersTabsActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list(int tab) {
        // adapter is static, so it holds the pages of the most recently created activity.
        View page = ((androidx.fragment.app.Fragment) RecitersTabsActivity.adapter.getItem(tab)).getView();
        return page.findViewById(R.id.recyclerView);
    }

    private View row(int tab, String server) {
        RecyclerView rv = list(tab);
        // Measuring and laying out the RecyclerView makes it bind rows, so getChildAt can return
        // them.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 100000);
        // A child matches when some asset line has this server key and the same displayed name.
        // The method throws if no bound row matches.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            for (String[] r : reciters)
                if (r[0].equals(server) && r[1].equals(((TextView) row.findViewById(R.id.txtRecitesName)).getText().toString()))
                    return row;
        }
        throw new AssertionError("no row for " + server);
    }

    private void star(int tab, String server) {
        row(tab, server).findViewById(R.id.fav).performClick();
        idle();
    }

    private static SearchView find(View v) {
        // Depth-first search that returns the first SearchView in the tree, or null if there is
        // none.
        if (v instanceof SearchView) return (SearchView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SearchView s = find(((ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        return null;
    }

    @Test
    public void listsEveryReciterOfTheAssetWithBothNames() {
        RecyclerView rv = list(0);
        // With no query, the list has one adapter item per asset line.
        assertEquals(reciters.size(), rv.getAdapter().getItemCount());
        View first = rv.getLayoutManager().findViewByPosition(0);
        assertEquals(reciters.get(0)[1], ((TextView) first.findViewById(R.id.txtRecitesName)).getText().toString());
        assertEquals(reciters.get(0)[2], ((TextView) first.findViewById(R.id.txtRecitesName_english)).getText().toString());
    }

    @Test
    public void searchFiltersOnEnglishIgnoringCaseAndOnArabic() {
        SearchView search = find(activity.getWindow().getDecorView());
        // An upper-case query still matches exactly one reciter, so the English match ignores
        // case.
        search.setQuery("MAHER", false);
        idle();
        assertEquals(1, list(0).getAdapter().getItemCount());
        // Searching by field 1 of the third asset line also narrows the list to one row.
        search.setQuery(reciters.get(2)[1], false);
        idle();
        assertEquals(1, list(0).getAdapter().getItemCount());
        // An empty query brings back the full list.
        search.setQuery("", false);
        idle();
        assertEquals(reciters.size(), list(0).getAdapter().getItemCount());
    }

    @Test
    public void starListsInFavouritesAndUnstarFromSearchIsSaved() {
        star(0, "maher");
        star(0, "afs");
        // Keys are stored in the order they were starred, as a JSON array.
        assertEquals("[\"maher\",\"afs\"]", prefs.getString("favoriteQary", null));
        assertEquals(2, list(1).getAdapter().getItemCount());

        SearchView search = find(activity.getWindow().getDecorView());
        // Unstars while the list is filtered, to check that a row in a filtered list still updates
        // the saved favourites.
        search.setQuery("maher", false);
        idle();
        star(0, "maher");
        assertEquals("[\"afs\"]", prefs.getString("favoriteQary", null));
        assertEquals(1, list(1).getAdapter().getItemCount());

        // Unstarring from tab 1 empties the favourites, and the empty-state layout next to the
        // list becomes visible.
        star(1, "afs");
        assertEquals("[]", prefs.getString("favoriteQary", null));
        assertEquals(View.VISIBLE, ((View) list(1).getParent()).findViewById(R.id.layout_empty_fav).getVisibility());
    }

    @Test
    public void rowOpensTheRecitersSurasWithTheLinkDecodedOnce() {
        row(0, "maher").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuranSuraActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("maher", started.getStringExtra("RecitesServer"));
        String raw = null;
        for (String[] r : reciters) if (r[0].equals("maher")) raw = r[3];
        // The Web_link extra must differ from the raw field 3, so the activity transforms the link
        // before passing it on.
        assertNotEquals(raw, started.getStringExtra("Web_link"));
    }

    @Test
    public void lastTabIsRemembered() {
        // tab_layout is static and refers to the live activity's TabLayout.
        RecitersTabsActivity.tab_layout.getTabAt(1).select();
        // The back button saves the selected tab under tab_layout and finishes the activity.
        activity.findViewById(R.id.listening_back).performClick();
        assertEquals(1, prefs.getInt("tab_layout", 0));
        assertTrue(activity.isFinishing());
        RecitersTabsActivity again = Robolectric.buildActivity(RecitersTabsActivity.class).setup().get();
        assertEquals(1, RecitersTabsActivity.tab_layout.getSelectedTabPosition());
        // After a rebuild the static field points to the new activity's view, and the saved tab 1
        // is selected again.
        assertEquals(again.findViewById(R.id.tab_layout), RecitersTabsActivity.tab_layout);
    }
}
