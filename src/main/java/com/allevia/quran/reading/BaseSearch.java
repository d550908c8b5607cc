package com.allevia.quran.reading;

/**
 * Interface for items that can be filtered by the search function.
 */
public interface BaseSearch {

    /**
     * Implement this method to be used with the search function .
     *
     * @param query the query
     * @return true if same , otherwise false
     */
    boolean isSame(String query);
}
