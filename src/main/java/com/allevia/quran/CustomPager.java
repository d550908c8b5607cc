/*
 * ViewPager whose height follows the view stored in mCurrentView instead of the size its parent
 * offers.
 */
package com.allevia.quran;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomPager extends ViewPager {

    public View mCurrentView;

    public CustomPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // With no current view, the pager measures like a plain ViewPager.
        if (mCurrentView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // An UNSPECIFIED height spec lets the child report its natural height without a limit from
        // the pager.
        mCurrentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = mCurrentView.getMeasuredHeight();
        if (height <= 0) height = 0;
        // That height is passed down as EXACTLY. A new mCurrentView takes effect only on the next
        // measure pass.
        int newHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, newHeight);
    }

}
