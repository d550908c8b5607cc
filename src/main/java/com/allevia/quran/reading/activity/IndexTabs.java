/*
 * Shows a three-tab index of the Quran text (suras, hizb quarters and saved pages) and opens
 * QuranReadingActivity at the chosen page. onCreate applies the stored language to the resources
 * before the base class builds anything, labels the reading-style tab from the page-theme
 * preference, and then fills a ViewPager through SectionsPagerAdapter with one fragment per tab.
 * Each fragment builds its list in onCreateView from QuranData arrays, string resources and shared
 * preferences. Every item click passes page_number as EXTRA_TEXT and finishes this activity.
 */
package com.allevia.quran.reading.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import com.allevia.quran.reading.QuranData;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.allevia.hwarch.R;
import com.allevia.quran.MainActivity;
import com.allevia.quran.Tools;
import com.allevia.quran.reading.adapter.FavAdapterSectioned;
import com.allevia.quran.reading.adapter.HizbAdapterSectioned;
import com.allevia.quran.reading.adapter.SuraAdapterSectioned;
import com.allevia.quran.reading.model.Hizb_model;
import com.allevia.quran.reading.model.Surat_model;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IndexTabs extends AppCompatActivity {
    /**
     * Assigned in onCreate and holds the three index tabs.
     */
    public ViewPager view_pager;

    /**
     * Lists the last-read page and the bookmarked page, each turned into a list by
     * DataGenerator.getlastPage and shown in its own RecyclerView.
     */
    public static class FavIndexFragment extends Fragment {
        public FavIndexFragment() {}

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_reading_fav, container, false);

            int last_page = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(PreferenceUtil.PREF_LAST_PAGE, 0);

            // A stored last page of 0 skips both lists, and 0 is also the value when nothing was
            // ever saved. The bookmark list is then left without an adapter even if PREF_MARK is
            // set.
            if (last_page != 0) {
                RecyclerView recyclerView_last_page = rootView.findViewById(R.id.rec_quran_index);
                recyclerView_last_page.setLayoutManager(new LinearLayoutManager(rootView.getContext(), RecyclerView.VERTICAL, false));
                recyclerView_last_page.setHasFixedSize(true);

                List<Surat_model> mLast_pageList = DataGenerator.getlastPage(getActivity(), PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(PreferenceUtil.PREF_LAST_PAGE, 0));
                FavAdapterSectioned mAdapter = new FavAdapterSectioned(getActivity(), mLast_pageList);
                recyclerView_last_page.setAdapter(mAdapter);

                // The bookmark page is 1 when PREF_MARK was never written.
                final int p_num = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(PreferenceUtil.PREF_MARK, 1);

                RecyclerView recyclerView_mark = rootView.findViewById(R.id.rec_quran_index_fav);
                recyclerView_mark.setLayoutManager(new LinearLayoutManager(rootView.getContext(), RecyclerView.VERTICAL, false));
                recyclerView_mark.setHasFixedSize(true);

                List<Surat_model> mMarkList = DataGenerator.getlastPage(getActivity(), p_num);
                FavAdapterSectioned mAdapter_mark = new FavAdapterSectioned(getActivity(), mMarkList);
                recyclerView_mark.setAdapter(mAdapter_mark);

                // Both listeners open the reader at the item's page and then finish this index, so
                // it is no longer on the back stack.
                mAdapter.mOnItemClickListener = new FavAdapterSectioned.OnItemClickListener() {
                    @Override
                    public void onItemClick(Surat_model obj) {

                        Intent i = new Intent(getActivity(), QuranReadingActivity.class);
                        i.putExtra(Intent.EXTRA_TEXT, obj.page_number);
                        getActivity().startActivity(i);
                        getActivity().finish();
                    }
                };

                mAdapter_mark.mOnItemClickListener = new FavAdapterSectioned.OnItemClickListener() {
                    @Override
                    public void onItemClick(Surat_model obj) {

                        Intent i = new Intent(getActivity(), QuranReadingActivity.class);
                        i.putExtra(Intent.EXTRA_TEXT, obj.page_number);
                        getActivity().startActivity(i);
                        getActivity().finish();
                    }
                };
            }

            return rootView;
        }
    }

    /**
     * Builds 240 quarter rows plus 30 juz header rows, 270 rows in total.
     */
    public static class HizbIndexFragment extends Fragment {
        public HizbIndexFragment() {
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_reading_surah, container, false);

            RecyclerView recyclerView = rootView.findViewById(R.id.rec_quran_index);
            recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext(), RecyclerView.VERTICAL, false));
            recyclerView.setHasFixedSize(true);

            Context context = getActivity();
            ArrayList<Hizb_model> mHizbList = new ArrayList<>();
            String[] hizbPrefixes = context.getResources().getStringArray(R.array.hizb_prefix_array);
            String[] suraNames = context.getResources().getStringArray(R.array.sura_names);
            String[] suraNamesAr = context.getResources().getStringArray(R.array.sura_names_ar);
            // One entry per hizb quarter
            for (int q = 0; q < 240; q++) {
                Hizb_model hizb_model = new Hizb_model();
                // Gives the position within a group of four: q = 0, 1, 2, 3 give 1, 2, 3, 0, so
                // the last quarter of each group gets 0.
                hizb_model.index = (q + 1) % 4;
                hizb_model.page_number = QuranData.getPageForHizbArray[q];
                // The quarter arrays hold one-based sura numbers, and subtracting one turns them
                // into indexes for the name arrays.
                int suraIndex = QuranData.getquartersurabArray[q] - 1;
                hizb_model.sura_name = suraNames[suraIndex] + " " + suraNamesAr[suraIndex];
                hizb_model.aya_number = QuranData.getquarterayabArray[q];
                hizb_model.hizb_name = hizbPrefixes[q];
                // Only the first quarter of each group of four gets a number; for example, q = 4
                // gives "2". The other quarters keep the model's default.
                if (q % 4 == 0) {
                    hizb_model.hizb_number = "" + (q / 4 + 1);
                }
                mHizbList.add(hizb_model);
            }
            List<String> mJuzList = DataGenerator.getStringsJuz(getActivity());
            int[] getPageForJuzArray = QuranData.getPageForJuzArray;

            // A juz header before every group of eight quarters
            for(int i = 0; i < mHizbList.size(); i++) {
                // The list grows as headers go in, which is why i % 9 works. A header takes index
                // 0, quarters 0 to 7 sit at 1 to 8, and the next header goes in at 9. i / 9 runs
                // from 0 to 29, the last header lands at 261, and the loop stops when i reaches
                // the final size of 270.
                if (i%9 == 0) {
                    // Builds the row from the juz label and that juz's start page, both taken at
                    // the same index i / 9.
                    Hizb_model hizb = new Hizb_model(mJuzList.get(i/9), getPageForJuzArray[i/9]);
                    mHizbList.add(i, hizb);
                }
            }

            HizbAdapterSectioned mAdapter = new HizbAdapterSectioned(getActivity(), mHizbList);
            recyclerView.setAdapter(mAdapter);

            mAdapter.mOnItemClickListener = new HizbAdapterSectioned.OnItemClickListener() {
                @Override
                public void onItemClick(Hizb_model obj) {

                    Intent i = new Intent(getActivity(), QuranReadingActivity.class);
                    i.putExtra(Intent.EXTRA_TEXT, obj.page_number);
                    getActivity().startActivity(i);

                    getActivity().finish();
                }
            };

            return rootView;
        }
    }

    /**
     * Lists all 114 suras with their start page and juz rows woven in, and brings back the scroll
     * position from the last visit.
     */
    public static class SuraIndexFragment extends Fragment {
        /**
         * Kept as a field so the click listener can read the layout manager's first visible row.
         */
        public RecyclerView recyclerView;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_reading_surah, container, false);

            recyclerView = rootView.findViewById(R.id.rec_quran_index);
            recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext(), RecyclerView.VERTICAL, false));
            recyclerView.setHasFixedSize(true);

            // The page theme picks which start-page table the sura rows use.
            int mStyle = PreferenceUtil.getPageThemePref(getActivity());
            Context context = getActivity();
            ArrayList<Surat_model> mSurahList = new ArrayList<>();
            String[] suraNames = context.getResources().getStringArray(R.array.sura_names);
            String[] suraNamesAr = context.getResources().getStringArray(R.array.sura_names_ar);
            for (int s = 0; s < 114; s++) {
                Surat_model surat_model = new Surat_model();
                if (mStyle != 6 && mStyle != 7) {
                    surat_model.page_number = QuranData.getPageForSuraArray[s];
                } else {
                    // Indo-Pak page layout
                    surat_model.page_number = QuranData.getPageForSuraArray_indopak[s];
                }
                surat_model.index = s + 1;
                surat_model.surah_name = suraNames[s] + " " + suraNamesAr[s];
                // The subtitle is the makki or madani label, the ayah count and the ayatoha
                // string, joined by spaces.
                if (QuranData.getIsMakkiBySuraArray[s]) {
                    surat_model.makki_madani = context.getString(R.string.makki) + " "
                            + QuranData.getNumberOfAyahsForSuraArray[s] + " " + context.getString(R.string.ayatoha);
                } else {
                    surat_model.makki_madani = context.getString(R.string.madani) + " "
                            + QuranData.getNumberOfAyahsForSuraArray[s] + " " + context.getString(R.string.ayatoha);
                }
                mSurahList.add(surat_model);
            }
            List<String> mJuzList = DataGenerator.getStringsJuz(getActivity());
            int[] getPageForJuzArray = QuranData.getPageForJuzArray;

            // Juz headers inserted at the list positions where each juz begins
            Surat_model juz1 = new Surat_model(mJuzList.get(0) + " 1", getPageForJuzArray[0]);
            // Each insert shifts the later rows, so each index already counts the headers placed
            // before it. After add(0), suras 1 and 2 sit at 1 and 2, and add(3) puts the next
            // header between sura 2 and sura 3. These indexes must stay ascending and in step with
            // the 114-row list, or headers land beside the wrong sura. Only this first label gets
            // " 1" appended.
            mSurahList.add(0, juz1);
            Surat_model juz3 = new Surat_model(mJuzList.get(1), getPageForJuzArray[1]);
            mSurahList.add(3, juz3);
            Surat_model juz4 = new Surat_model(mJuzList.get(2), getPageForJuzArray[2]);
            mSurahList.add(4, juz4);
            Surat_model juz6 = new Surat_model(mJuzList.get(3), getPageForJuzArray[3]);
            mSurahList.add(6, juz6);
            Surat_model juz8 = new Surat_model(mJuzList.get(4), getPageForJuzArray[4]);
            mSurahList.add(8, juz8);
            Surat_model juz9 = new Surat_model(mJuzList.get(5), getPageForJuzArray[5]);
            mSurahList.add(9, juz9);
            Surat_model juz11 = new Surat_model(mJuzList.get(6), getPageForJuzArray[6]);
            mSurahList.add(11, juz11);
            Surat_model juz13 = new Surat_model(mJuzList.get(7), getPageForJuzArray[7]);
            mSurahList.add(13, juz13);
            Surat_model juz15 = new Surat_model(mJuzList.get(8), getPageForJuzArray[8]);
            mSurahList.add(15, juz15);
            Surat_model juz17 = new Surat_model(mJuzList.get(9), getPageForJuzArray[9]);
            mSurahList.add(17, juz17);
            Surat_model juz19 = new Surat_model(mJuzList.get(10), getPageForJuzArray[10]);
            mSurahList.add(19, juz19);
            Surat_model juz22 = new Surat_model(mJuzList.get(11), getPageForJuzArray[11]);
            mSurahList.add(22, juz22);
            Surat_model juz24 = new Surat_model(mJuzList.get(12), getPageForJuzArray[12]);
            mSurahList.add(24, juz24);
            Surat_model juz27 = new Surat_model(mJuzList.get(13), getPageForJuzArray[13]);
            mSurahList.add(27, juz27);
            Surat_model juz30 = new Surat_model(mJuzList.get(14), getPageForJuzArray[14]);
            mSurahList.add(30, juz30);
            Surat_model juz33 = new Surat_model(mJuzList.get(15), getPageForJuzArray[15]);
            mSurahList.add(33, juz33);
            Surat_model juz36 = new Surat_model(mJuzList.get(16), getPageForJuzArray[16]);
            mSurahList.add(36, juz36);
            Surat_model juz39 = new Surat_model(mJuzList.get(17), getPageForJuzArray[17]);
            mSurahList.add(39, juz39);
            Surat_model juz43 = new Surat_model(mJuzList.get(18), getPageForJuzArray[18]);
            mSurahList.add(43, juz43);
            Surat_model juz46 = new Surat_model(mJuzList.get(19), getPageForJuzArray[19]);
            mSurahList.add(46, juz46);
            Surat_model juz49 = new Surat_model(mJuzList.get(20), getPageForJuzArray[20]);
            mSurahList.add(49, juz49);
            Surat_model juz54 = new Surat_model(mJuzList.get(21), getPageForJuzArray[21]);
            mSurahList.add(54, juz54);
            Surat_model juz58 = new Surat_model(mJuzList.get(22), getPageForJuzArray[22]);
            mSurahList.add(58, juz58);
            Surat_model juz62 = new Surat_model(mJuzList.get(23), getPageForJuzArray[23]);
            mSurahList.add(62, juz62);
            Surat_model juz65 = new Surat_model(mJuzList.get(24), getPageForJuzArray[24]);
            mSurahList.add(65, juz65);
            Surat_model juz70 = new Surat_model(mJuzList.get(25), getPageForJuzArray[25]);
            mSurahList.add(70, juz70);
            Surat_model juz77 = new Surat_model(mJuzList.get(26), getPageForJuzArray[26]);
            mSurahList.add(77, juz77);
            Surat_model juz84 = new Surat_model(mJuzList.get(27), getPageForJuzArray[27]);
            mSurahList.add(84, juz84);
            Surat_model juz94 = new Surat_model(mJuzList.get(28), getPageForJuzArray[28]);
            mSurahList.add(94, juz94);
            Surat_model juz106 = new Surat_model(mJuzList.get(29), getPageForJuzArray[29]);
            // Thirty headers in all, using indexes 0 to 29 of both the juz label list and
            // getPageForJuzArray.
            mSurahList.add(106, juz106);

            SuraAdapterSectioned mAdapter = new SuraAdapterSectioned(mSurahList);
            recyclerView.setAdapter(mAdapter);

            mAdapter.mOnItemClickListener = new SuraAdapterSectioned.OnItemClickListener() {
                @Override
                public void onItemClick(Surat_model obj) {

                       // Saves the topmost fully visible row before leaving, under the same key
                       // that is read back below to restore the scroll.
                       LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());

                        int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();

                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = preferences.edit();

                        editor.putInt("lastFirstVisiblePosition_quran_reading_index", firstVisibleItem);
                        // commit writes synchronously, so the position is stored before this
                        // activity finishes.
                        editor.commit();

                        Intent i = new Intent(getActivity(), QuranReadingActivity.class);
                        i.putExtra(Intent.EXTRA_TEXT, obj.page_number);
                        getActivity().startActivity(i);
                        getActivity().finish();
                }
            };
            //restore the last saved list position
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Defaults to 0, the top of the list, on the first visit.
            int last_position = preferences.getInt("lastFirstVisiblePosition_quran_reading_index", 0);
            LinearLayoutManager llm;
            llm = (LinearLayoutManager) recyclerView.getLayoutManager();
            // The position counts header rows too, matching what the click listener saved.
            llm.scrollToPosition(last_position);

            return rootView;
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment fills together, so one
     * position indexes both. getItem hands back the instance created in onCreate and does not
     * build a new one.
     */
    public final class SectionsPagerAdapter extends FragmentPagerAdapter {
        public final ArrayList<Fragment> mFragmentList = new ArrayList<>();
        public final ArrayList<String> mFragmentTitleList = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public final void addFragment(@NonNull Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return this.mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return this.mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The locale must change before super.onCreate and setContentView so that resources load
        // in it. With the Arabic preference on, "ar" is used; otherwise the system configuration's
        // locale is used.
        String locale = PreferenceUtil.getArabicPref(this) ? "ar" : null;
        updateLocale(this, "ar".equals(locale) ? new Locale(locale) : Resources.getSystem().getConfiguration().locale);
        // The application context keeps its own Resources, so it is updated as well when it is a
        // different object.
        if (getApplicationContext() != this) {
            updateLocale(getApplicationContext(), "ar".equals(locale) ? new Locale(locale) : Resources.getSystem().getConfiguration().locale);
        }

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_tabs_basic);

        Tools.setSystemBarColor(this);

        TextView tab_rewaya = findViewById(R.id.tab_rewaya);
        int rewaya = PreferenceUtil.getPageThemePref(this);
        // Theme values 4, 5 and 8 each get their own fixed label. Every other value, including the
        // default 0, shows the default label.
        switch (rewaya) {
            case 4:
                tab_rewaya.setText("ورش عن نافع");
                break;
            case 5:
                tab_rewaya.setText("قالون عن نافع");
                break;
            case 8:
                tab_rewaya.setText("السوسي عن أبي عمرو");
                break;
            default:
                tab_rewaya.setText("حفص عن عاصم");
                break;
        }

        // Tapping the label or the icon next to it opens QuranRewayaOption, and this activity
        // stays open underneath.
        tab_rewaya.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(IndexTabs.this, QuranRewayaOption.class);
                IndexTabs.this.startActivity(i);
            }
        });

        ImageView index_rewaya = findViewById(R.id.index_rewaya);
            index_rewaya.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(IndexTabs.this, QuranRewayaOption.class);
                    IndexTabs.this.startActivity(i);
                }

            });

        ImageView index_back = findViewById(R.id.index_back);
        index_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Goes through the overridden onBackPressed below, which returns to MainActivity.
                IndexTabs.this.onBackPressed();
            }
        });

        view_pager = findViewById(R.id.view_pager);

        SectionsPagerAdapter adapter = new SectionsPagerAdapter(this.getSupportFragmentManager());

        // The order of the addFragment calls sets the tab order: suras, then quarters, then saved
        // pages.
        Fragment mSuraFragment = new SuraIndexFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", 1);
        mSuraFragment.setArguments(args);
        adapter.addFragment(mSuraFragment, getString(R.string.surat));

        Fragment mHizbFragment = new HizbIndexFragment();
        Bundle args1 = new Bundle();
        args1.putInt("section_number", 2);
        mHizbFragment.setArguments(args1);
        adapter.addFragment(mHizbFragment, getString(R.string.quran_hizb));

        Fragment mFavFragment = new FavIndexFragment();
        Bundle args2 = new Bundle();
        args2.putInt("section_number", 3);
        mFavFragment.setArguments(args2);
        adapter.addFragment(mFavFragment, getString(R.string.fav));

        view_pager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.tab_layout);

        // setupWithViewPager creates one tab per adapter page, titled from getPageTitle.
        tabLayout.setupWithViewPager(view_pager);
    }

    /**
     * Writes the locale both to the public field and through setLocale, then pushes the changed
     * configuration into the given context's Resources with its current display metrics.
     */
    public void updateLocale(Context context, Locale locale) {
        //update the locale of the context
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of stacking a
        // new one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(intent);
        this.finish();
        super.onBackPressed();
    }
}
