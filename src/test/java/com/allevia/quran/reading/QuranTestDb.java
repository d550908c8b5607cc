/*
 * Writes a small SQLite Quran database to the path that DBManager opens. The tests call create
 * before starting a screen, and they build their expected strings from AYAT, SURA and text.
 */
package com.allevia.quran.reading;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.allevia.quran.reading.db.DBManager;
import com.allevia.quran.reading.db.helper.SQLiteAssetHelper;

import java.io.File;

/**
 * Makes the downloaded Quran database where DBManager opens it: the quran and quran_index tables
 * with the columns DBManager and QuranSearchActivity read, and the first seven ayat of suras 1
 * and 2. Each tafsir column holds "<column> <sura>:<ayah>" so that a test can tell them apart.
 */
final class QuranTestDb {

    /**
     * Each pair holds the ayah as shown (with diacritics) and its plain search text. The rows are
     * seven ayat of sura 1 followed by seven of sura 2, in that order.
     */
    static final String[][] AYAT = {
            {"بِسْمِ اللَّهِ الرَّحْمَٰنِ الرَّحِيمِ", "بسم الله الرحمن الرحيم"},
            {"الْحَمْدُ لِلَّهِ رَبِّ الْعَالَمِينَ", "الحمد لله رب العالمين"},
            {"الرَّحْمَٰنِ الرَّحِيمِ", "الرحمن الرحيم"},
            {"مَالِكِ يَوْمِ الدِّينِ", "مالك يوم الدين"},
            {"إِيَّاكَ نَعْبُدُ وَإِيَّاكَ نَسْتَعِينُ", "اياك نعبد واياك نستعين"},
            {"اهْدِنَا الصِّرَاطَ الْمُسْتَقِيمَ", "اهدنا الصراط المستقيم"},
            {"صِرَاطَ الَّذِينَ أَنْعَمْتَ عَلَيْهِمْ غَيْرِ الْمَغْضُوبِ عَلَيْهِمْ وَلَا الضَّالِّينَ",
                    "صراط الذين انعمت عليهم غير المغضوب عليهم ولا الضالين"},
            {"الم", "الم"},
            {"ذَٰلِكَ الْكِتَابُ لَا رَيْبَ ۛ فِيهِ ۛ هُدًى لِلْمُتَّقِينَ", "ذلك الكتاب لا ريب فيه هدى للمتقين"},
            {"الَّذِينَ يُؤْمِنُونَ بِالْغَيْبِ وَيُقِيمُونَ الصَّلَاةَ وَمِمَّا رَزَقْنَاهُمْ يُنْفِقُونَ",
                    "الذين يؤمنون بالغيب ويقيمون الصلاة ومما رزقناهم ينفقون"},
            {"وَالَّذِينَ يُؤْمِنُونَ بِمَا أُنْزِلَ إِلَيْكَ وَمَا أُنْزِلَ مِنْ قَبْلِكَ وَبِالْآخِرَةِ هُمْ يُوقِنُونَ",
                    "والذين يؤمنون بما انزل اليك وما انزل من قبلك وبالاخرة هم يوقنون"},
            {"أُولَٰئِكَ عَلَىٰ هُدًى مِنْ رَبِّهِمْ ۖ وَأُولَٰئِكَ هُمُ الْمُفْلِحُونَ",
                    "اولئك على هدى من ربهم واولئك هم المفلحون"},
            {"إِنَّ الَّذِينَ كَفَرُوا سَوَاءٌ عَلَيْهِمْ أَأَنْذَرْتَهُمْ أَمْ لَمْ تُنْذِرْهُمْ لَا يُؤْمِنُونَ",
                    "ان الذين كفروا سواء عليهم ءانذرتهم ام لم تنذرهم لا يؤمنون"},
            {"خَتَمَ اللَّهُ عَلَىٰ قُلُوبِهِمْ وَعَلَىٰ سَمْعِهِمْ ۖ وَعَلَىٰ أَبْصَارِهِمْ غِشَاوَةٌ ۖ وَلَهُمْ عَذَابٌ عَظِيمٌ",
                    "ختم الله على قلوبهم وعلى سمعهم وعلى ابصارهم غشاوة ولهم عذاب عظيم"},
    };
    static final String[] SURA = {"الفاتحة", "البقرة"};
    /**
     * These are whole-sura counts for quran_index. Sura 2 claims 286 ayat although only seven of
     * its rows are stored, so an ayah picker and the stored rows differ in size.
     */
    static final int[] NUM_AYAT = {7, 286};
    /**
     * The order matches the book picker's positions in TafsirTest, which selects COLUMNS[book].
     * The last entry is e3rab_quran, which has no book choice.
     */
    static final String[] COLUMNS =
            {"tafsir_moysar", "tafsir_saadi", "tafsir_baghawi", "ebn_kather", "e3rab_quran"};

    static void create(Context context) {
        // Clears the static DBManager.INSTANTS before the file is written, so a value left from an
        // earlier test does not carry over.
        DBManager.INSTANTS = null;
        File file = context.getDatabasePath(SQLiteAssetHelper.DATABASE_NAME);
        // The databases directory may not exist yet in a fresh application, and
        // openOrCreateDatabase needs its parent directory.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The ma3ny_aya column is created but never filled, so it stays null in every row.
        db.execSQL("CREATE TABLE quran (sura_num INTEGER, sura TEXT, aya TEXT, aya_num INTEGER,"
                + " search_aya TEXT, page_aya INTEGER, tafsir_moysar TEXT, tafsir_saadi TEXT,"
                + " tafsir_baghawi TEXT, ebn_kather TEXT, e3rab_quran TEXT, ma3ny_aya TEXT)");
        db.execSQL("CREATE TABLE quran_index (sura TEXT, num_ayat INTEGER)");
        for (int i = 0; i < AYAT.length; i++) {
            // Maps the running index to sura and ayah numbers. For example, i = 9 gives sura 9/7+1
            // = 2 and ayah 9%7+1 = 3.
            int sura = i / 7 + 1;
            int aya = i % 7 + 1;
            ContentValues row = new ContentValues();
            row.put("sura_num", sura);
            row.put("sura", SURA[sura - 1]);
            row.put("aya", AYAT[i][0]);
            row.put("aya_num", aya);
            row.put("search_aya", AYAT[i][1]);
            // Al-Fatiha is page 1, al-Baqarah 1-5 page 2 and 6-7 page 3.
            row.put("page_aya", sura == 1 ? 1 : aya < 6 ? 2 : 3);
            // Fills each tafsir column with its own tag, for example "tafsir_saadi 2:3".
            for (String column : COLUMNS) {
                row.put(column, text(column, sura, aya));
            }
            db.insert("quran", null, row);
        }
        // Writes one quran_index row per sura, in sura order.
        for (int i = 0; i < SURA.length; i++) {
            ContentValues row = new ContentValues();
            row.put("sura", SURA[i]);
            row.put("num_ayat", NUM_AYAT[i]);
            db.insert("quran_index", null, row);
        }
        // Closing writes the file out completely before the app, or databaseBytes, reads it.
        db.close();
    }

    /**
     * For example, text("ebn_kather", 2, 5) returns "ebn_kather 2:5". The tests compare the shown
     * rows against this string.
     */
    static String text(String column, int sura, int aya) {
        return column + " " + sura + ":" + aya;
    }
}
