/*
 * A plain LinearLayout subclass that adds no behaviour; its two constructors cover creation from
 * code and inflation from XML with attributes.
 */
package com.allevia.quran.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The juz header row of the Quran index: a row that holds the title and the page number and takes
 * the click.
 */
public class QuranHeaderView extends LinearLayout {

    public QuranHeaderView(Context context) {
        super(context);
    }

    public QuranHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
