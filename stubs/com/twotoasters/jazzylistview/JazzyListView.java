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

public class JazzyListView extends ListView {
    private JazzyEffect transitionEffect;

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
            if (item.getTag(android.R.id.content) == null) {
                item.setTag(android.R.id.content, Boolean.TRUE);
                transitionEffect.initView(item, getFirstVisiblePosition() + i, 1);
                ViewPropertyAnimator animator = item.animate();
                transitionEffect.setupAnimation(item, getFirstVisiblePosition() + i, animator);
                animator.start();
            }
        }
    }
}
