/*
 * Mutable data holder for one surah entry; the no-argument constructor leaves section false, while
 * the one taking a name and page sets it true.
 */
package com.allevia.quran.reading.model;

public final class Surat_model {

    public boolean section;

    //page No.
    public int page_number;

    public String surah_name;

    public String makki_madani;

    public  int index;


    public Surat_model() {
        section =  false;
    }

    public Surat_model(String surah_name, int page_number ) {
        this.surah_name = surah_name;
        this.page_number = page_number;
        section = true;

    }
}
