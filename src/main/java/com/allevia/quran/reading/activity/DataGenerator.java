/*
 * Builds simple lists from string-array resources: the juz names in resource order, and a
 * one-element list describing a page together with its sura name. The page lookup uses the
 * page-theme preference to pick the page-to-sura table from QuranData, so the same page number can
 * resolve differently depending on that preference.
 */
package com.allevia.quran.reading.activity;

import android.content.Context;

import com.allevia.quran.reading.QuranData;

import com.allevia.hwarch.R;
import com.allevia.quran.reading.model.Surat_model;

import java.util.ArrayList;
import java.util.List;

public final class DataGenerator {

    /**
     * Copies each entry of the juz array into a new mutable list in resource order, so an empty
     * array gives an empty list.
     */
    public static List<String> getStringsJuz(Context context) {
        ArrayList<String> list = new ArrayList<>();
        String[] juzNames = context.getResources().getStringArray(R.array.khatmah_juz2);
        int count = juzNames.length;

        for(int index = 0; index < count; ++index) {
            String juzName = juzNames[index];
            list.add(juzName);
        }

        return list;
    }

    /**
     * Returns a list holding exactly one model, whose name joins the entries of the two sura-name
     * arrays with a space.
     */
    public static List<Surat_model> getlastPage(Context context, int pageNumber) {
        ArrayList<Surat_model> arrayList = new ArrayList<>();
        String[] suraNames = context.getResources().getStringArray(R.array.sura_names);
        String[] suraNamesAr = context.getResources().getStringArray(R.array.sura_names_ar);
        Surat_model surat_model = new Surat_model();
        // The page number is stored before the zero adjustment below, so the model keeps 0 while
        // the lookup itself uses page 1.
        surat_model.page_number = pageNumber;
        // page 0 is looked up as the first page
        if (pageNumber == 0) {
            pageNumber = 1;
        }
        int[] suraForPage = QuranData.suraForPage(PreferenceUtil.getPageThemePref(context));
        // Table values are 1-based sura numbers and the name arrays are 0-based, hence the two
        // minus-ones; for page 3 the table entry at index 2 is read, and if it is 2, both name
        // arrays are read at index 1.
        surat_model.surah_name = suraNames[suraForPage[pageNumber - 1] - 1] + " " + suraNamesAr[suraForPage[pageNumber - 1] - 1];
        arrayList.add(surat_model);
        return arrayList;
    }


}
