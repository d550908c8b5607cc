/*
 * Covers the reading part end to end: the first-time style choice, the index tabs, the reader's
 * pager, night mode, the links to search, tafsir, e3rab, meanings and index, downloading the
 * database and page archives, download failures and cancelling, and the storage permission. setUp
 * clears the static DBManager instance so each test opens its own database, resets
 * ReadingFixtures.server and grants storage permissions. haveFiles creates the test database,
 * writes images for the listed pages of one style and saves that style, so the reader finds
 * everything locally. opened() takes the next started intent and checks its target. pageView finds
 * a page among the pager's children by the number it shows, because the pager only keeps the
 * current item and its neighbours.
 */
package com.allevia.quran.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.allevia.hwarch.R;
import com.allevia.quran.MainActivity;
import com.allevia.quran.TestServer;
import com.allevia.quran.reading.activity.E3rabActivity;
import com.allevia.quran.reading.activity.IndexTabs;
import com.allevia.quran.reading.activity.PreferenceUtil;
import com.allevia.quran.reading.activity.QuranReadingActivity;
import com.allevia.quran.reading.activity.QuranRewayaOption;
import com.allevia.quran.reading.adapter.SuraAdapterSectioned;
import com.allevia.quran.reading.db.DBManager;
import com.allevia.quran.reading.model.Surat_model;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class QuranReadingTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // INSTANTS is a static cache. Clearing it makes the next access open the database this
        // test creates.
        DBManager.INSTANTS = null;
        // installs the URL handler, so that no download leaves this machine
        ReadingFixtures.server = null;
        // With both granted, the reader goes straight to its files.
        // refusedStoragePermissionOffersRetryThenTheSettings denies write access again.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void haveFiles(int style, int... pages) throws Exception {
        QuranTestDb.create(app);
        // Only the listed pages get image files, and all other pages have none on disk.
        ReadingFixtures.makePages(ReadingFixtures.pagesDir(app, style), pages);
        prefs.edit().putInt(PreferenceUtil.PREF_PAGE_THEME, style).commit();
    }

    private static QuranReadingActivity reader(Intent intent) {
        return Robolectric.buildActivity(QuranReadingActivity.class, intent).setup().get();
    }

    private QuranReadingActivity readerAt(int page) {
        // EXTRA_TEXT carries a 1-based page, and the reader shows pager item page − 1. For
        // example, page 50 is item 49.
        return reader(new Intent(app, QuranReadingActivity.class).putExtra(Intent.EXTRA_TEXT, page));
    }

    private static Intent opened(Activity activity, Class<?> screen) {
        // getNextStartedActivity consumes the intent, so each call returns the next activity
        // started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The page view that the pager shows for a 1-based page. */
    private static View pageView(QuranReadingActivity reader, int page) {
        idle();
        ViewGroup pager = reader.viewPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The number text is trimmed before comparing, so padding around it does not matter.
            TextView number = pager.getChildAt(i).findViewById(R.id.tv_page_number);
            if (number.getText().toString().trim().equals("" + page)) return pager.getChildAt(i);
        }
        throw new AssertionError("page " + page + " is not shown");
    }

    /** Runs what the main looper has due: dialog button listeners and layout passes. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void firstReadGoesThroughTheStyleChoiceToTheReader() throws Exception {
        haveFiles(4, 1, 2);
        // With no style saved, the read button leads to QuranRewayaOption instead of the reader.
        prefs.edit().remove(PreferenceUtil.PREF_PAGE_THEME).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lireQuran).performClick();
        QuranRewayaOption choice = Robolectric.buildActivity(QuranRewayaOption.class, opened(main, QuranRewayaOption.class)).setup().get();
        // The chooser opens on item 2.
        assertEquals(2, choice.viewPager.getCurrentItem());
        choice.btnNext.performClick();
        // Pressing next and then select saves style 4 and finishes the chooser.
        choice.selected.performClick();
        assertEquals(4, PreferenceUtil.getPageThemePref(app));
        assertTrue(choice.isFinishing());
        QuranReadingActivity reader = reader(opened(choice, QuranReadingActivity.class));
        // The page folder is the parent path plus "/quran_pages_" plus the style number.
        assertEquals(reader.Parent_dire_path + "/quran_pages_4", reader.page_directory);
        // With no page in the intent and no last page saved, the reader opens at item 0, which is
        // page 1.
        assertEquals(0, reader.viewPager.getCurrentItem());
        assertNotNull(((ImageView) pageView(reader, 1).findViewById(R.id.page_image)).getDrawable());
    }

    /** Clicks the row at the adapter position in the given tab's list, and returns the page it opens. */
    private int openFromRow(IndexTabs index, int tab, int list, int position) {
        // Selects the tab first, so that its fragment has a view when it is looked up.
        index.view_pager.setCurrentItem(tab);
        idle();
        Fragment fragment = ((IndexTabs.SectionsPagerAdapter) index.view_pager.getAdapter()).getItem(tab);
        RecyclerView rows = fragment.getView().findViewById(list);
        // RecyclerView only has view holders for bound rows, so the row is scrolled into view
        // before findViewHolderForAdapterPosition is called.
        rows.scrollToPosition(position);
        idle();
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Opening a page finishes the index screen.
        assertTrue(index.isFinishing());
        return opened(index, QuranReadingActivity.class).getIntExtra(Intent.EXTRA_TEXT, 0);
    }

    @Test
    public void indexTabsOpenTheReaderAtTheRowsPage() {
        // The last page (77) and the mark (106) feed the two lists on tab 2.
        prefs.edit().putInt(PreferenceUtil.PREF_LAST_PAGE, 77).putInt(PreferenceUtil.PREF_MARK, 106).commit();
        IndexTabs index = Robolectric.buildActivity(IndexTabs.class).setup().get();
        List<Surat_model> suras = ((SuraAdapterSectioned) ((RecyclerView) index.findViewById(R.id.rec_quran_index)).getAdapter()).items;
        int alImran = 0;
        int juz2 = 0;
        for (int i = 0; i < suras.size(); i++) {
            // The sectioned list mixes header items (section true) with sura rows. Al Imran is the
            // sura row with index 3, and Juz 2 is a header.
            if (!suras.get(i).section && suras.get(i).index == 3) alImran = i;
            if (suras.get(i).section && suras.get(i).surah_name.equals("Juz 2")) juz2 = i;
        }
        // Al Imran's row opens page 50, and the Juz 2 header opens page 22.
        assertEquals(50, openFromRow(index, 0, R.id.rec_quran_index, alImran));
        assertEquals(22, openFromRow(index, 0, R.id.rec_quran_index, juz2));
        // position 2 is the second quarter of hizb 1, after the juz header and the first quarter
        assertEquals(5, openFromRow(index, 1, R.id.rec_quran_index, 2));
        // On tab 2, the first row of the main list opens the last page read, and the first row of
        // the favourites list opens the mark.
        assertEquals(77, openFromRow(index, 2, R.id.rec_quran_index, 0));
        assertEquals(106, openFromRow(index, 2, R.id.rec_quran_index_fav, 0));
    }

    @Test
    public void indoPakStyleFollowsThe610PagePrint() throws Exception {
        // Style 6 follows a 610-page print, so a last page of 608 is valid and Al-Fajr starts on a
        // different page than in the other styles.
        haveFiles(6, 1, 597);
        prefs.edit().putInt(PreferenceUtil.PREF_LAST_PAGE, 608).commit();
        IndexTabs index = Robolectric.buildActivity(IndexTabs.class).setup().get();
        assertEquals(608, openFromRow(index, 2, R.id.rec_quran_index, 0));
        List<Surat_model> suras = ((SuraAdapterSectioned) ((RecyclerView) index.findViewById(R.id.rec_quran_index)).getAdapter()).items;
        int alFajr = 0;
        for (int i = 0; i < suras.size(); i++) {
            if (!suras.get(i).section && suras.get(i).index == 89) alFajr = i;
        }
        // In this print Al-Fajr's row opens page 598.
        assertEquals(598, openFromRow(index, 0, R.id.rec_quran_index, alFajr));
        assertEquals("Sura Al-A'laa الأعلى", text(pageView(readerAt(597), 597), R.id.tv_page_info_sura));
    }

    @Test
    public void readerShowsThePageWithItsMarginsTurnsAndSavesPages() throws Exception {
        haveFiles(3, 1, 2, 3, 50, 51);
        QuranReadingActivity reader = readerAt(50);
        // Page 50 is pager item 49.
        assertEquals(49, reader.viewPager.getCurrentItem());
        View page = pageView(reader, 50);
        assertEquals("Sura Aal-i-Imraan آل عِمران", text(page, R.id.tv_page_info_sura));
        assertEquals("Juz 3", text(page, R.id.tv_page_info_juz));
        assertNotNull(((ImageView) page.findViewById(R.id.page_image)).getDrawable());
        // right to left: the next page lies to the left of this one
        assertTrue(pageView(reader, 51).getLeft() < page.getLeft());

        // Tapping the page image shows the reading controls.
        page.findViewById(R.id.page_image).performClick();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.reading_controls).getVisibility());
        // Item 50 is page 51, and the reader saves it as the last page when the item changes.
        reader.viewPager.setCurrentItem(50);
        assertEquals(51, prefs.getInt(PreferenceUtil.PREF_LAST_PAGE, 0));
        // The mark button saves the page currently shown.
        reader.findViewById(R.id.reading_mark).performClick();
        assertEquals(51, prefs.getInt(PreferenceUtil.PREF_MARK, 0));

        // without an intent page the reader opens at the last page read
        assertEquals(50, reader(new Intent(app, QuranReadingActivity.class)).viewPager.getCurrentItem());
        // the last page is the pager's first item, already current when the reader opens on it
        readerAt(604);
        // The page is saved even though no page turn happened after the reader opened.
        assertEquals(604, prefs.getInt(PreferenceUtil.PREF_LAST_PAGE, 0));
    }

    @Test
    public void nightModeInvertsThePagesAndBearsMissingOnes() throws Exception {
        haveFiles(3, 1, 2);
        QuranReadingActivity reader = readerAt(2);
        // The black background option turns the content view black.
        reader.findViewById(R.id.mushaf_black_bg_option).performClick();
        assertEquals(Color.BLACK, ((ColorDrawable) reader.mContentView.getBackground()).getColor());
        assertEquals(1, reader.viewPager.getCurrentItem());
        ImageView image = pageView(reader, 2).findViewById(R.id.page_image);
        // In night mode the page image gets a colour filter, and the page number text turns white.
        assertNotNull(image.getDrawable().getColorFilter());
        assertEquals(Color.WHITE, ((TextView) pageView(reader, 2).findViewById(R.id.tv_page_number)).getCurrentTextColor());
        // pages 3 to 5 have no image on the device
        reader.viewPager.setCurrentItem(3);
        ImageView missing = pageView(reader, 4).findViewById(R.id.page_image);
        // A page with no image file gets a BitmapDrawable with a null bitmap instead of failing.
        assertEquals(null, ((android.graphics.drawable.BitmapDrawable) missing.getDrawable()).getBitmap());
    }

    @Test
    public void readerOpensSearchTafsirIrabMeaningsAndIndex() throws Exception {
        haveFiles(3, 1, 50);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ReadingFixtures.databaseFile(app).getPath(), null, 0);
        // || joins strings in SQLite, so ayas 1 and 2 of sura 1 get the meanings "meaning 1" and
        // "meaning 2".
        db.execSQL("UPDATE quran SET ma3ny_aya = ? || aya_num WHERE sura_num = ? AND aya_num < ?", new Object[]{"meaning ", 1, 3});
        db.close();
        QuranReadingActivity reader = readerAt(1);
        reader.findViewById(R.id.reading_search).performClick();
        Intent search = opened(reader, QuranSearchActivity.class);
        // A search result carrying page 50 moves the pager to item 49.
        shadowOf(reader).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_TEXT, 50));
        assertEquals(49, reader.viewPager.getCurrentItem());

        reader.findViewById(R.id.reading_tafsir).performClick();
        Intent tafsir = opened(reader, TafsirActivity.class);
        // The tafsir and e3rab screens get the sura of the shown page (2) and the pager item (49),
        // not the page number.
        assertEquals(2, tafsir.getIntExtra("suraForTafseer", -1));
        assertEquals(49, tafsir.getIntExtra("pageForTafseer", -1));
        reader.findViewById(R.id.reading_e3rab).performClick();
        Intent e3rab = opened(reader, E3rabActivity.class);
        assertEquals(2, e3rab.getIntExtra("suraForTafseer", -1));
        assertEquals(49, e3rab.getIntExtra("pageForTafseer", -1));

        reader.viewPager.setCurrentItem(0);
        reader.findViewById(R.id.reading_m3ani).performClick();
        Intent meanings = opened(reader, TextActivity.class);
        // The meanings of the shown page's ayas are joined with a blank line, under the sura's
        // title.
        assertEquals("meaning 1\n\nmeaning 2", meanings.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Al-Faatiha الفَاتِحة", meanings.getStringExtra(Intent.EXTRA_TITLE));

        reader.findViewById(R.id.reading_index).performClick();
        opened(reader, IndexTabs.class);
        // Opening the index finishes the reader.
        assertTrue(reader.isFinishing());
    }

    @Test
    public void readerDownloadsTheDatabaseThenThePagesRestartingAfterEach() throws Exception {
        // Style 6 with neither a database nor page files makes the reader download both.
        prefs.edit().putInt(PreferenceUtil.PREF_PAGE_THEME, 6).commit();
        Map<String, byte[]> pages = new LinkedHashMap<>();
        pages.put("page1.png", ReadingFixtures.png());
        pages.put("page2.png", ReadingFixtures.png());
        Map<String, byte[]> db = new LinkedHashMap<>();
        db.put("quran_db", ReadingFixtures.databaseBytes(app));
        try (TestServer server = new TestServer()) {
            // Routes the reader's downloads to this local server. finally clears it even when an
            // assertion fails.
            ReadingFixtures.server = server;
            // The requested paths are "/quran_db.zip" and "/quran_pages_" plus the style plus
            // ".zip".
            server.files.put("/quran_db.zip", ReadingFixtures.zip(db));
            server.files.put("/quran_pages_6.zip", ReadingFixtures.zip(pages));

            QuranReadingActivity first = readerAt(2);
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            // The reader asks before downloading, using download_db_message.
            assertEquals(app.getString(R.string.download_db_message), shown(ask, android.R.id.message));
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // The database is step 1 of 2.
            assertEquals("Downloading 1/2", shown(first.dialog, androidx.appcompat.R.id.alertTitle));
            // After unpacking, the reader finishes and starts itself again. The archive is deleted
            // and only the database file is kept.
            TestServer.waitUntil(first::isFinishing);
            assertTrue(new File(first.Parent_dire_path + "/databases/quran_db").exists());
            assertFalse(new File(first.Parent_dire_path + "/databases/quran_db.zip").exists());

            // The restarted reader finds the database and downloads the pages as step 2 of 2.
            QuranReadingActivity second = reader(opened(first, QuranReadingActivity.class));
            assertEquals("Downloading 2/2", shown(second.dialog, androidx.appcompat.R.id.alertTitle));
            TestServer.waitUntil(second::isFinishing);
            assertTrue(new File(second.page_directory, "page2.png").exists());

            QuranReadingActivity third = reader(opened(second, QuranReadingActivity.class));
            // The third reader opens at item 1, from the page 2 carried through the restarts, and
            // has 610 pages for style 6.
            assertEquals(1, third.viewPager.getCurrentItem());
            assertEquals(610, third.viewPager.getAdapter().getCount());
            assertNotNull(((ImageView) pageView(third, 2).findViewById(R.id.page_image)).getDrawable());
        } finally {
            ReadingFixtures.server = null;
        }
    }

    @Test
    public void failedDownloadsShowTheirDialogs() throws Exception {
        // Only the database exists, so the reader tries to fetch page style 3 from a server with
        // no files.
        QuranTestDb.create(app);
        try (TestServer server = new TestServer()) {
            ReadingFixtures.server = server;
            QuranReadingActivity reader = readerAt(1);
            // Waits until a dialog other than the progress dialog appears.
            TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != reader.dialog);
            AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
            // An empty server leads to download_failed with the progress dialog dismissed, and the
            // negative button finishes the reader.
            assertEquals(app.getString(R.string.download_failed), shown(failed, androidx.appcompat.R.id.alertTitle));
            assertFalse(reader.dialog.isShowing());
            failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            assertTrue(reader.isFinishing());

            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, the reader shows network_problem instead, and its positive
            // button finishes the reader.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            QuranReadingActivity offline = readerAt(1);
            TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != offline.dialog);
            AlertDialog network = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.network_problem), shown(network, androidx.appcompat.R.id.alertTitle));
            network.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(offline.isFinishing());

            // a broken archive fails as well (still offline here), with no restart as if unpacked
            byte[] zip = ReadingFixtures.zip(Collections.singletonMap("page1.png", ReadingFixtures.png()));
            // Half of a valid archive, so unpacking it must fail.
            server.files.put("/quran_pages_3.zip", Arrays.copyOf(zip, zip.length / 2));
            QuranReadingActivity broken = readerAt(1);
            // Waits for either a new dialog or the reader finishing, whichever comes first.
            TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != broken.dialog || broken.isFinishing());
            // A failed unpack must not restart the reader as a successful one does.
            assertEquals(null, shadowOf(broken).getNextStartedActivity());
            assertEquals(app.getString(R.string.network_problem), shown(ShadowDialog.getLatestDialog(), androidx.appcompat.R.id.alertTitle));
        } finally {
            ReadingFixtures.server = null;
        }
    }

    @Test
    public void closingTheReaderCancelsItsDownload() throws Exception {
        QuranTestDb.create(app);
        // Set only for this test and cleared in finally, so later tests run without it.
        ReadingFixtures.hold = new CountDownLatch(1);
        try {
            ActivityController<QuranReadingActivity> controller = Robolectric.buildActivity(QuranReadingActivity.class).setup();
            QuranReadingActivity reader = controller.get();
            // Destroying the activity cancels its download task.
            controller.pause().stop().destroy();
            assertTrue(reader.task_download.isCancelled());
            TestServer.waitUntil(() -> reader.task_download.getStatus() == AsyncTask.Status.FINISHED);
            // After the cancelled task ends, no newer dialog has appeared and no restart was
            // started.
            assertSame(reader.dialog, ShadowDialog.getLatestDialog());
            assertEquals(null, shadowOf(reader).getNextStartedActivity());
        } finally {
            ReadingFixtures.hold = null;
        }
    }

    @Test
    public void refusedStoragePermissionOffersRetryThenTheSettings() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        QuranReadingActivity reader = readerAt(1);
        // The reader requested the permissions with its REQUEST_PERMISSIONS code.
        assertEquals(QuranReadingActivity.REQUEST_PERMISSIONS, shadowOf(reader).getLastRequestedPermission().requestCode);
        // Simulates the user denying write access in reply to that request.
        reader.onRequestPermissionsResult(QuranReadingActivity.REQUEST_PERMISSIONS,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button on the refusal dialog asks again and clears
        // first_time_request_permission.
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(reader.first_time_request_permission);
        // refused for good: the snackbar's action opens the app's settings
        reader.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent settings = shadowOf(reader).getNextStartedActivity();
        // The snackbar opens the app's details settings with a "package:" URI for this app.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
