/*
 * Holds five public, mutable strings, all set once by the constructor.
 */
package com.allevia.quran;

public final class AyaClass {

    public String SuraArabic, SuraEnglish, SuraEnglishDescription, AyaIndex, uIndex;

    public AyaClass(String ayaIndex, String uIndex, String suraArabic, String suraEnglish,String suraEnglishDescription) {
        AyaIndex = ayaIndex;
        this.uIndex = uIndex;
        SuraArabic = suraArabic;
        SuraEnglish = suraEnglish;
        SuraEnglishDescription = suraEnglishDescription;
    }
}
