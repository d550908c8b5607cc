/*
 * ScrollView that takes over a touch gesture only when it is mostly vertical, leaving horizontal
 * drags to its children.
 */
package com.allevia.quran;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    private final GestureDetector mGestureDetector;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new YScrollDetector());
        // A fading edge length of zero removes the shaded edges at the top and bottom of the
        // scroll area.
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because of the short-circuit &&, the detector sees an event only when ScrollView itself
        // would intercept it. Interception then needs both to agree.
        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
    }

    private class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Vertical means the y distance strictly exceeds the x distance: dx=10, dy=4 gives
            // false; dx=3, dy=8 gives true.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
