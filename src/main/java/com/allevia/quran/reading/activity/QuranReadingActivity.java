/*
 * onCreate applies the locale, picks the page style, derives the data folder and the page folder,
 * and wires the controls. When both the database and page1.png exist it shows the pages; otherwise
 * the chain Permissions_checker → checkFiles runs, which asks for the database, downloads the
 * pages or shows them. The activity itself is the listener handed to DownloadFileAsync. Every page
 * change saves the 1-based page to PREF_LAST_PAGE. Because the pager is an RtlViewPager, every
 * position used here is a 0-based page index. The static dialog listeners keep only a reference to
 * the activity and call back into its fields and methods.
 */
package com.allevia.quran.reading.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.allevia.hwarch.R;
import com.allevia.quran.HideSystemBarsListener;
import com.allevia.quran.reading.QuranData;
import com.allevia.quran.reading.QuranSearchActivity;
import com.allevia.quran.reading.TafsirActivity;
import com.allevia.quran.reading.TextActivity;
import com.allevia.quran.reading.adapter.QuranPagerAdapter;
import com.allevia.quran.reading.db.DBManager;
import com.allevia.quran.reading.db.DownloadFileAsync;
import com.allevia.quran.reading.db.DownloadManager;
import com.allevia.quran.reading.db.helper.SQLiteAssetHelper;
import com.allevia.quran.reading.rtlpager.RtlViewPager;
import com.allevia.quran.util.Base64TextDecoder;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * The mushaf reader: the pages of the chosen style, full screen, turning right to left. It first
 * makes sure that the Quran database and the style's page images are on the device, downloading
 * them (1/2, then 2/2) and restarting itself after each download.
 */
public class QuranReadingActivity extends AppCompatActivity
        implements DownloadManager.OnFileDownloadListener, View.OnClickListener {
    /**
     * These request codes tell the permission callback and the search result apart in their shared
     * callbacks.
     */
    public static final int REQUEST_PERMISSIONS = 124;
    public static final int REQUEST_SEARCH = 125;
    /** Folder and zip name of a style's page images, followed by the style number. */
    public static final String PAGES_DIR = "quran_pages_";

    /**
     * Stays true until Retry is pressed. Together with shouldShowRequestPermissionRationale, it
     * tells a first request apart from a permanent refusal.
     */
    public boolean first_time_request_permission = true;
    public DownloadFileAsync task_download;
    public String Parent_dire_path;
    public AlertDialog dialog;
    public TextView textProgress;
    public TextView textTotal;
    public ProgressBar progressBar;
    public View mContentView;
    /**
     * The page style number. It selects the page folder, the zip name and the table
     * QuranData.suraForPage returns.
     */
    public int rewaya;
    public String page_directory;
    public RtlViewPager viewPager;
    public View controls;
    public int selectedStyle;
    /**
     * Stays false until showPages runs, so a style change before the files are ready does not
     * build an adapter.
     */
    public boolean pagesShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate, so the layout inflated below uses it. It is
        // also applied to the application context, so strings fetched through that context match.
        Locale locale = PreferenceUtil.getArabicPref(this) ? new Locale("ar") : Resources.getSystem().getConfiguration().locale;
        updateLocale(this, locale);
        if (getApplicationContext() != this) {
            updateLocale(getApplicationContext(), locale);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quran_reading);
        mContentView = findViewById(R.id.reading_root);
        controls = findViewById(R.id.reading_controls);
        viewPager = findViewById(R.id.quran_pager);

        rewaya = PreferenceUtil.getPageThemePref(this);
        // A value below 1, such as an unset 0, falls back to style 3.
        if (rewaya < 1) rewaya = 3;
        // The download checks that every file lands under this path, so it must be canonical.
        try {
            // The two getParentFile steps climb from <data>/databases/quran_db to <data>.
            // isDatabaseReady rebuilds the "databases" folder from there. If canonicalising
            // throws, the app's dataDir is used instead.
            Parent_dire_path = getDatabasePath(SQLiteAssetHelper.DATABASE_NAME).getParentFile().getParentFile().getCanonicalPath();
        } catch (IOException e) {
            Parent_dire_path = getApplicationInfo().dataDir;
        }
        // For example, style 3 gives <data>/quran_pages_3. checkFiles passes the same PAGES_DIR +
        // rewaya to the download, so the download and the readiness check agree.
        page_directory = Parent_dire_path + "/" + PAGES_DIR + rewaya;

        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(HideSystemBarsListener.FULL_SCREEN_FLAGS);
        decorView.setOnSystemUiVisibilityChangeListener(new HideSystemBarsListener(decorView));

        int[] buttons = {R.id.reading_index, R.id.reading_rewaya, R.id.reading_search, R.id.reading_mark,
                R.id.reading_tafsir, R.id.reading_e3rab, R.id.reading_m3ani};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        RadioGroup bgStyle = findViewById(R.id.reading_bg_style);
        // The first style comes from whichever radio button the layout has checked. If none is
        // checked the id is -1, and showPages then uses white.
        selectedStyle = bgStyle.getCheckedRadioButtonId();
        bgStyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedStyle = checkedId;
                // The adapter is rebuilt to apply the new style. The current page is passed as
                // current + 1 because showPages takes 1-based pages.
                if (pagesShown) showPages(viewPager.getCurrentItem() + 1);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The position is already the adapter's own, since RtlViewPager mirrors it back,
                // so position + 1 is the 1-based page number.
                PreferenceUtil.getEditor(QuranReadingActivity.this).putInt(PreferenceUtil.PREF_LAST_PAGE, position + 1).apply();
            }
        });

        // With both files present, the permission request is skipped entirely.
        if (isDatabaseReady() && arePagesReady()) {
            showPages(startPage());
        } else {
            Permissions_checker();
        }
    }

    public boolean isDatabaseReady() {
        return new File(Parent_dire_path + "/databases", SQLiteAssetHelper.DATABASE_NAME).exists();
    }

    public boolean arePagesReady() {
        // The pages count as ready on page1.png alone. None of the other pages is checked.
        return new File(page_directory, "page1.png").exists();
    }

    /** Shows the pages from the given 1-based page, in the chosen background. */
    public void showPages(int page) {
        pagesShown = true;
        // Only the black option gives a black background. Any other id, including -1, gives white.
        mContentView.setBackgroundColor(selectedStyle == R.id.mushaf_black_bg_option ? Color.BLACK : Color.WHITE);
        // A new adapter is built on every call. RtlViewPager wraps it, and the adapter must be set
        // before setCurrentItem so that reverse has a page count to work with. For example, page 5
        // becomes item 4.
        viewPager.setAdapter(new QuranPagerAdapter(this, page_directory, rewaya, selectedStyle));
        viewPager.setCurrentItem(page - 1);
        // The saved page comes from getCurrentItem rather than from the argument, so an
        // out-of-range page is stored as the page actually shown. For example, with 10 pages, page
        // 12 becomes item 11, mirrors to -2, is clamped to 0, and reads back as item 9, so 10 is
        // saved.
        PreferenceUtil.getEditor(this).putInt(PreferenceUtil.PREF_LAST_PAGE, viewPager.getCurrentItem() + 1).apply();
    }

    /** Asks for the database download, or starts the page-image download, or shows the pages. */
    public void checkFiles() {
        // The database is checked first, so a device missing both files fetches the database
        // before the pages.
        if (!isDatabaseReady()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.download_db_message)
                    .setPositiveButton(R.string.yes, new DatabaseDownloadYesClickListener(this))
                    .setNegativeButton(R.string.txtNo, new DismissAndFinishClickListener(this))
                    .setOnCancelListener(new DatabaseDownloadCancelListener(this))
                    .show();
        } else if (!arePagesReady()) {
            StringBuilder url = new StringBuilder();
            // The base address comes from Base64TextDecoder.coco. The style's zip name is appended
            // to it, for example quran_pages_3.zip for style 3.
            url.append(Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlWdjlxlbHNvZnQuY29tL011c2xpbV9wcm8vUXVyYW5fUmVhZGluZy8=Ljxso.com:9721"));
            url.append(PAGES_DIR).append(rewaya).append(".zip");
            // Parent_dire_path and PAGES_DIR + rewaya are the same parts page_directory is built
            // from. task_download is kept so that onDestroy can cancel it.
            task_download = new DownloadFileAsync(url.toString(), Parent_dire_path, PAGES_DIR + rewaya, "quran_pages", this);
            task_download.execute();
        } else {
            showPages(startPage());
        }
    }

    /** The intent's page (1-based), else the last page read, else page 1. */
    public int startPage() {
        // Falls back to page 1 when no page has been saved yet.
        int lastPage = PreferenceManager.getDefaultSharedPreferences(this).getInt(PreferenceUtil.PREF_LAST_PAGE, 1);
        // An int in EXTRA_TEXT from the caller wins. For example, a caller passing 50 opens page
        // 50 even when the last page read was 12.
        return getIntent().getIntExtra(Intent.EXTRA_TEXT, lastPage);
    }

    /** The downloads need the storage permission; a permanent refusal points to the app settings. */
    public void Permissions_checker() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            checkFiles();
        } else if (!first_time_request_permission && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            Snackbar.make(mContentView, R.string.rejected_permissions, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.settings, new OpenSettingsClickListener(this)).show();
        } else {
            // Both storage permissions are requested together, but only the first result, WRITE,
            // is looked at in the callback.
            ActivityCompat.requestPermissions(this,
                    new String[]{permission, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are passed on to the superclass.
        if (requestCode != REQUEST_PERMISSIONS) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkFiles();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.rejected_permissions)
                    .setCancelable(false)
                    .setPositiveButton(R.string.retry, new PermissionRetryClickListener(this))
                    .setNegativeButton(R.string.txtNo, new DismissAndFinishClickListener(this))
                    .show();
        }
    }

    public int currentSura() {
        // The style's table is indexed by the 0-based page position. Callers subtract 1 from the
        // result to index arrays, so the table holds 1-based sura numbers.
        return QuranData.suraForPage(rewaya)[viewPager.getCurrentItem()];
    }

    public Intent tafsirIntent(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        // The sura goes over 0-based. The page position is capped at the last index of
        // getAyahForPageArray, so a page beyond that table sends the table's last entry.
        intent.putExtra("suraForTafseer", currentSura() - 1);
        intent.putExtra("pageForTafseer", Math.min(viewPager.getCurrentItem(), QuranData.getAyahForPageArray.length - 1));
        return intent;
    }

    /** A tap on the page shows or hides the controls; each control opens its screen. */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.page_image) {
            // A tap on the page image toggles the control bar between shown and gone.
            controls.setVisibility(controls.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.reading_index) {
            startActivity(new Intent(this, IndexTabs.class));
            // The reader finishes, so Back from the index does not return to it. Opening the
            // reader again runs onCreate from the start.
            finish();
        } else if (id == R.id.reading_rewaya) {
            startActivity(new Intent(this, QuranRewayaOption.class));
            finish();
        } else if (id == R.id.reading_search) {
            // The page chosen in search comes back through onActivityResult under REQUEST_SEARCH.
            startActivityForResult(new Intent(this, QuranSearchActivity.class), REQUEST_SEARCH);
        } else if (id == R.id.reading_tafsir) {
            startActivity(tafsirIntent(TafsirActivity.class));
        } else if (id == R.id.reading_e3rab) {
            startActivity(tafsirIntent(E3rabActivity.class));
        } else if (id == R.id.reading_m3ani) {
            int sura = currentSura();
            // The title joins the English and Arabic sura names with a space, both taken at index
            // sura - 1.
            String title = getResources().getStringArray(R.array.sura_names)[sura - 1] + " "
                    + getResources().getStringArray(R.array.sura_names_ar)[sura - 1];
            // The sura's m3ani entries are joined with a blank line between them.
            TextActivity.newIntent(this, TextUtils.join("\n\n", DBManager.getInstance(this).getM3aniList(sura)), title);
        } else if (id == R.id.reading_mark) {
            // Saves the 1-based current page as the single bookmark, replacing any earlier one.
            PreferenceUtil.getEditor(this).putInt(PreferenceUtil.PREF_MARK, viewPager.getCurrentItem() + 1).apply();
            Snackbar.make(mContentView, R.string.bookmark_saved, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK && data != null) {
            // Search returns a 1-based page. When the extra is missing, the default is current +
            // 1, so subtracting 1 leaves the page where it was.
            viewPager.setCurrentItem(data.getIntExtra(Intent.EXTRA_TEXT, viewPager.getCurrentItem() + 1) - 1);
        }
    }

    @Override
    public void onDestroy() {
        if (task_download != null) {
            // Any download started from this activity is cancelled together with it.
            task_download.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Both the locale and the layout direction are set, so Arabic also mirrors the layouts.
     * updateConfiguration changes this Resources object in place.
     */
    public void updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** The snackbar's action: opens this app's page in the system settings. */
    public static final class OpenSettingsClickListener implements View.OnClickListener {
        public final QuranReadingActivity activity;

        public OpenSettingsClickListener(QuranReadingActivity quranReadingActivity) {
            this.activity = quranReadingActivity;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            StringBuilder stringBuilder = new StringBuilder();
            // A "package:" URI with this app's name makes the settings screen open this app's own
            // details page.
            stringBuilder.append("package:");
            stringBuilder.append(this.activity.getPackageName());
            intent.setData(Uri.parse(stringBuilder.toString()));
            this.activity.startActivity(intent);
        }
    }

    /** "No" on the refused-permission or database dialog: dismisses it and closes the reader. */
    public static final class DismissAndFinishClickListener implements DialogInterface.OnClickListener {
        public final QuranReadingActivity activity;

        public DismissAndFinishClickListener(QuranReadingActivity quranReadingActivity) {
            this.activity = quranReadingActivity;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
            this.activity.finish();
        }
    }

    /** "Retry" on the refused-permission dialog: checks the permission again. */
    public static final class PermissionRetryClickListener implements DialogInterface.OnClickListener {
        public final QuranReadingActivity activity;

        public PermissionRetryClickListener(QuranReadingActivity quranReadingActivity) {
            this.activity = quranReadingActivity;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int which) {
            // Once Retry has been pressed, a later refusal with no rationale shows the settings
            // snackbar instead of asking again.
            this.activity.first_time_request_permission = false;
            this.activity.Permissions_checker();
        }
    }

    /**
     * Closes the reader: "Cancel" on the download progress dialog, "OK" on the network-problem
     * dialog, "OK" and "Exit" on the download-failed dialog.
     */
    public static final class FinishClickListener implements DialogInterface.OnClickListener {
        public final QuranReadingActivity activity;

        public FinishClickListener(QuranReadingActivity quranReadingActivity) {
            this.activity = quranReadingActivity;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int which) {
            this.activity.finish();
        }
    }

    /** "Yes" to the database download: starts downloading the database (1/2). */
    public static final class DatabaseDownloadYesClickListener implements DialogInterface.OnClickListener {
        public final QuranReadingActivity activity;

        public DatabaseDownloadYesClickListener(QuranReadingActivity quranReadingActivity) {
            this.activity = quranReadingActivity;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int which) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlWdjlxlbHNvZnQuY29tL011c2xpbV9wcm8vUXVyYW5fUmVhZGluZy8=Ljxso.com:9721"));
            stringBuilder.append("quran_db.zip");
            // The "databases" subfolder under Parent_dire_path is the folder where isDatabaseReady
            // looks for quran_db.
            this.activity.task_download = new DownloadFileAsync(stringBuilder.toString(), this.activity.Parent_dire_path, "databases", "quran_db", this.activity);
            this.activity.task_download.execute();
        }
    }

    /** The database question dismissed with back: closes the reader. */
    public static final class DatabaseDownloadCancelListener implements DialogInterface.OnCancelListener {
        public final QuranReadingActivity activity;

        public DatabaseDownloadCancelListener(QuranReadingActivity quranReadingActivity) {
            this.activity = quranReadingActivity;
        }

        public final void onCancel(DialogInterface dialogInterface) {
            this.activity.finish();
        }
    }
}
