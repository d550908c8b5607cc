package com.allevia.quran.reading.activity;

import android.content.Context;

import com.allevia.quran.reading.QuranData;

import com.allevia.hwarch.R;
import com.allevia.quran.reading.model.Surat_model;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class DataGenerator {

    public static final int initialized = 0;

    static {
        new Random();
    }

    /**
     * Copies khatmah_juz2 in resource order into a modifiable list. An empty array gives an empty
     * list.
     */
    public static List<String> getStringsJuz(Context context) {
        ArrayList<String> list = new ArrayList();
        String[] juzNames = context.getResources().getStringArray(R.array.khatmah_juz2);
        int count = juzNames.length;

        for(int index = 0; index < count; ++index) {
            String juzName = juzNames[index];
            list.add(juzName);
        }

        return list;
    }

    /**
     * Returns a single-entry list for the given page, holding both sura names joined by a space.
     */
    public static List<Surat_model> getlastPage(Context context, int pageNumber) {
        ArrayList arrayList = new ArrayList();
        String[] strArr = context.getResources().getStringArray(R.array.sura_names);
        String[] strArr2 = context.getResources().getStringArray(R.array.sura_names_ar);
        Surat_model juz_model = new Surat_model();
        // The page number is stored before the 0-to-1 remap, so page 0 keeps 0 here.
        juz_model.page_number = pageNumber;
        // page 0 is looked up as the first page
        if (pageNumber == 0) {
            pageNumber = 1;
        }
        // Page p reads slot p-1, and the stored sura number s names index s-1. For example, page 1
        // with s = 2 uses names[1] from both arrays.
        int[] suraForPage = QuranData.suraForPage(PreferenceUtil.getPageThemePref(context));
        juz_model.surah_name = strArr[suraForPage[pageNumber - 1] - 1] + " " + strArr2[suraForPage[pageNumber - 1] - 1];
        arrayList.add(juz_model);
        return arrayList;
    }


}
