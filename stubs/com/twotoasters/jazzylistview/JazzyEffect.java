/*
 * Stand-in for the JazzyListView library's effect type (com.twotoasters.jazzylistview, not served
 * by any registry): the shape that com.allevia.quran.FadeInListEffect implements.
 */
package com.twotoasters.jazzylistview;

import android.view.View;
import android.view.ViewPropertyAnimator;

public interface JazzyEffect {
    /** Puts an item into its start state before it appears. */
    void initView(View item, int position, int scrollDirection);

    /** Adds the item's appearance to the animator that then runs. */
    void setupAnimation(View item, int position, ViewPropertyAnimator animator);
}
