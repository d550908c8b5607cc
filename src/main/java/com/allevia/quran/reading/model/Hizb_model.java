/*
 * Mutable data holder for one hizb entry; which constructor is used decides whether section starts
 * true or false.
 */
package com.allevia.quran.reading.model;

public final class Hizb_model {

    public boolean section;

    //page No.
    public int page_number;

    public String sura_name;

    public String hizb_name;

    public String hizb_number;

    public  int index;

    public int aya_number;


    public Hizb_model() {
        section =  false;
    }

    public Hizb_model(String hizb_name, int page_number ) {
        this.hizb_name = hizb_name;
        this.page_number = page_number;
        // Only this constructor sets section true.
        section = true;

    }
}
