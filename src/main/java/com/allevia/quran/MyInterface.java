/*
 * Lets a sura list adapter pass a row index and an action code to its host.
 */
package com.allevia.quran;

/**
 * Row action callback of ListViewAdapterQuranSura: value 1 is a download tap, 2 a delete tap.
 */
public interface MyInterface {
    void onItemAction(int position, int value);
}
