/*
 * Plain data holder for one promotion: the constructor sets the three strings, while Installed
 * starts false and Installed_couns starts at 0 for callers to update; PromoShowCountComparator
 * sorts by Installed_couns.
 */
package com.allevia.quran;

/**
 * One promoted app from the promotion list; the list is stored as JSON under promoclasskey.
 */
public class PromoClass {
    public String PromoID;
    public String Package;
    public String PromoDescription;
    public boolean Installed = false;
    public int Installed_couns = 0;

    public PromoClass(String PromoID, String Package, String PromoDescription) {
        this.PromoID = PromoID;
        this.Package = Package;
        this.PromoDescription = PromoDescription;
    }
}
