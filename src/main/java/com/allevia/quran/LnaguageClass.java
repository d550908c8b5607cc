/*
 * Turns a comma-separated list of sura numbers into AuthorClass items for one reciter. Each number
 * is paired with its names from sura_names and sura_names_ar and with either a local file path or
 * a remote mp3 address.
 */
package com.allevia.quran;

import android.content.Context;

import com.allevia.hwarch.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Builds a reciter's sura items from its sura list (sura numbers separated by commas, as in
 * assets/qlist/slist.txt).
 */
public class LnaguageClass {

    /**
     * One item per listed sura, in list order. The file stem is the three-digit sura number; the
     * item points at its local mp3 under sdPath + recitesServer when that exists, otherwise at
     * webLink + stem + ".mp3".
     */
    public ArrayList<AuthorClass> GuranAya(Context ctx, String recitesServer, String suralist, String sdPath, String webLink) {
        ArrayList<AuthorClass> items = new ArrayList<>();
        String[] names = ctx.getResources().getStringArray(R.array.sura_names);
        String[] namesAr = ctx.getResources().getStringArray(R.array.sura_names_ar);
        for (String sura : suralist.split(",")) {
            // Blank entries are skipped, such as the empty piece after a trailing comma in "1,2,".
            if (sura.trim().isEmpty()) {
                continue;
            }
            int number = Integer.parseInt(sura.trim());
            // Locale.US keeps the digits ASCII. For example, 7 becomes "007", so its file is
            // 007.mp3.
            String ayaindex = String.format(Locale.US, "%03d", number);
            File local = new File(sdPath + recitesServer + "/" + ayaindex + ".mp3");
            boolean isDownloaded = local.exists();
            String url = isDownloaded ? local.getPath()
                    : webLink + (webLink.endsWith("/") ? "" : "/") + ayaindex + ".mp3";
            // The arrays are indexed by number - 1, so any number outside 1 to the array length
            // throws. A non-numeric entry has already thrown NumberFormatException at parseInt.
            items.add(new AuthorClass(ayaindex, String.valueOf(number), namesAr[number - 1],
                    names[number - 1], namesAr[number - 1], isDownloaded, url));
        }
        return items;
    }
}
