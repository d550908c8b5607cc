/*
 * Holds one ayah's fields and matches a query by plain substring search on searchAya.
 */
package com.allevia.quran.reading;

/**
 * One ayah row of the search list, read from the quran table by QuranSearchActivity.
 */
public class QuranSearch implements BaseSearch {

    public String sura;
    public String aya;
    public int ayaNum;
    /** The ayah text as stored for matching (without diacritics). */
    public String searchAya;
    public int pageAya;

    @Override
    public boolean isSame(String query) {
        // The match is case-sensitive. An empty query matches every row, and a row with a null
        // searchAya throws.
        return searchAya.contains(query);
    }
}
