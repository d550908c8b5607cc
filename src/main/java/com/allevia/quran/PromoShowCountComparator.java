/*
 * Comparator for sorting PromoClass lists by their Installed_couns field, using plain relational
 * tests rather than subtraction, so large or negative counts cannot overflow.
 */
package com.allevia.quran;

import java.util.Comparator;

/**
 * Orders ascending by Installed_couns, the times a promo was shown at exit: fewer shows sort first,
 * and equal counts compare as 0.
 */
public final class PromoShowCountComparator implements Comparator<PromoClass> {
    @Override
    public final int compare(PromoClass o1, PromoClass o2) {
        int count1 = o1.Installed_couns;
        int count2 = o2.Installed_couns;
        if (count1 < count2) {
            return -1;
        }
        // Example: counts 3 and 5 give -1, 5 and 5 give 0, and 5 and 3 give 1.
        return count1 == count2 ? 0 : 1;
    }
}
