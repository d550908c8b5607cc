/*
 * Hosts two swipeable tabs, a reciters list and a favourites list, in a full-screen ViewPager
 * linked to a TabLayout, and forces the app language to Arabic when that preference is on.
 * onCreate applies the locale, builds the adapter and reselects the tab saved under the
 * "tab_layout" preference, which onBackPressed writes before finishing. The adapter, pager and tab
 * layout are kept in static fields so the static update method can rebuild the pages from
 * elsewhere, and update works only after onCreate has filled them.
 */
package com.allevia.quran.lestining;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.allevia.hwarch.R;
import com.allevia.quran.App;
import com.allevia.quran.reading.activity.PreferenceUtil;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Locale;

public class RecitersTabsActivity extends AppCompatActivity {
    public SharedPreferences sharedPreferences;
    public int selected_tab_layout;
    public static SectionsPagerAdapter adapter;
    public static TabLayout tab_layout;
    public static ViewPager view_pager;

    /**
     * Keeps fragments and titles in two parallel lists that addFragment always grows together, so
     * position n in getItem and getPageTitle refers to the same tab.
     */
    public final class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public final ArrayList<Fragment> mFragmentList = new ArrayList<>();
        public final ArrayList<String> mFragmentTitleList = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            return mFragmentList.size();
        }

        @NonNull
        @Override
        public final Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return this.mFragmentTitleList.get(position);
        }
    }

    private void setup_viewpager(ViewPager viewPager) {
        // The order of addFragment calls fixes the tab positions: 0 is the reciters tab and 1 the
        // favourites tab, which is what the saved tab index and update's argument refer to.
        adapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Adding Fragments
        adapter.addFragment(new FragmentTabsReciters(), this.getString(R.string.Reciters));
        adapter.addFragment(new FragmentTabsFav(), this.getString(R.string.fav));

        viewPager.setAdapter(adapter);
    }

    /**
     * Detaching and reattaching the same adapter makes the pager drop and rebuild its pages, and
     * then the tab at tabPosition is selected again.
     */
    public static void update(int tabPosition) {
        view_pager.setAdapter(null);
        view_pager.setAdapter(adapter);
        TabLayout.Tab tab = tab_layout.getTabAt(tabPosition);
        tab_layout.selectTab(tab, true);
    }

    @Override
    public final void onBackPressed() {
        // Saves the current tab so the next onCreate reopens it; commit writes synchronously,
        // before finish runs.
        int tab_layout_position = tab_layout.getSelectedTabPosition();
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putInt("tab_layout", tab_layout_position);
        editor.commit();

        this.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and setContentView so the layout and tab
        // titles are inflated with the chosen language; Arabic is used only when the preference is
        // set, otherwise the system locale is taken.
        Locale locale;
        String lang = null;
        if (PreferenceUtil.getArabicPref(this)) {
            lang = "ar";
        }

        if ("ar".equals(lang)) {
            locale = new Locale("ar");
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        updateLocale(this, locale);
        // Applies the same locale to the application context so resources read through it match
        // this screen.
        Context applicationContext = getApplicationContext();
        if (this != applicationContext) {
            this.updateLocale(applicationContext, locale);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tabs_listening);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        try {
            // Portrait is locked only below Android 8.0, and any exception from the call is
            // ignored.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
        }
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(RecitersTabsActivity.this);
        // With no saved value the default 0 opens the reciters tab.
        selected_tab_layout = sharedPreferences.getInt("tab_layout", 0);
        view_pager = this.findViewById(R.id.view_pager);
        setup_viewpager(view_pager);
        tab_layout = this.findViewById(R.id.tab_layout);
        // setupWithViewPager creates one tab per adapter page, so the adapter must already be set
        // here and before getTabAt is called.
        tab_layout.setupWithViewPager(view_pager);
        TabLayout.Tab selectedTab = tab_layout.getTabAt(selected_tab_layout);
        tab_layout.selectTab(selectedTab, true);

        ImageView ImageBack =  this.findViewById(R.id.listening_back);
        ImageBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                RecitersTabsActivity.this.onBackPressed();
            }
        });
    }

    public final void onResume() {
        // Marks the app as visible while this screen is resumed; onPause clears the flag.
        App.activityVisible = true;
        super.onResume();
    }

    public final void onPause() {
        super.onPause();
        App.activityVisible = false;
    }

    @Override
    public final void onDestroy() {
        FragmentManager fmanager = this.getSupportFragmentManager();
        int i = 0;
        // Queues one pop of the top back stack entry for each entry present now.
        int backStackEntryCount = fmanager.getBackStackEntryCount();
        // The count is read once before the loop because popBackStack is asynchronous, so the
        // count does not drop while the pops are queued.
        while (i < backStackEntryCount) {
            fmanager.popBackStack();
            ++i;

        }
        try {
            this.finish();
        } catch (Exception e) {
        }
        try {
            super.onDestroy();
        } catch (Exception e) {
        }
    }

    public final void updateLocale(Context context, Locale locale) {
        Resources res = context.getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Sets both the locale field and setLocale, then pushes the configuration into the
        // resources so later string lookups use it.
        conf.locale = locale;
        conf.setLocale(locale);
        res.updateConfiguration(conf, dm);
    }
}
