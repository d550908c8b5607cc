/*
 * Stand-in for the JazzyListView library's list (com.twotoasters.jazzylistview, not served by any
 * registry): a ListView that runs its transition effect on each item as it appears.
 */
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ListView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class JazzyListView extends ListView {
    private JazzyEffect transitionEffect;
    private final Set<View> shown = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public JazzyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(JazzyEffect effect) {
        transitionEffect = effect;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (transitionEffect == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            if (shown.add(item)) {
                // Scroll direction is always 1 here, and each View object animates only once, even
                // when it is recycled for a new row, while the library follows the real scroll.
                transitionEffect.initView(item, getFirstVisiblePosition() + i, 1);
                ViewPropertyAnimator animator = item.animate();
                transitionEffect.setupAnimation(item, getFirstVisiblePosition() + i, animator);
                animator.start();
            }
        }
    }
}
