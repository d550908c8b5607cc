/*
 * Every position passes through reverse once between the caller and ViewPager. setAdapter wraps
 * the caller's adapter, setCurrentItem and getCurrentItem convert on the way in and out, and page
 * listeners are wrapped so they receive the adapter's positions. reverse reads the count of
 * whichever adapter is installed, so positions are only mirrored once an adapter is set.
 */
package com.allevia.quran.reading.rtlpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that turns from right to left: the adapter's position 0 is the rightmost page, and
 * the positions given to and reported by this pager are the adapter's own.
 */
public class RtlViewPager extends ViewPager {

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final int reverse(int position) {
        PagerAdapter adapter = super.getAdapter();
        // With n pages, position p maps to n-1-p. For example, with n = 10, 0 maps to 9 and 3 maps
        // to 6. Applying it twice gives back p, so the same method converts both ways.
        return adapter == null ? position : adapter.getCount() - 1 - position;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // A null adapter is passed through unwrapped, so clearing the pager still works.
        super.setAdapter(adapter == null ? null : new ReversingAdapter(adapter));
    }

    @Override
    public int getCurrentItem() {
        return reverse(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        // The adapter must be set first. With no adapter, reverse returns the item unchanged and
        // it is used unmirrored.
        super.setCurrentItem(reverse(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(reverse(item), smoothScroll);
    }

    @Override
    public void addOnPageChangeListener(final OnPageChangeListener listener) {
        // Each listener gets its own wrapper that mirrors the page index. Scroll offsets and
        // scroll state pass through unchanged.
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(reverse(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(reverse(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    /** Hands the wrapped adapter its own positions, mirrored. */
    public final class ReversingAdapter extends PagerAdapterWrapper {

        public ReversingAdapter(PagerAdapter adapter) {
            super(adapter);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // ViewPager's position 0 is the leftmost slot. Mirroring it makes that slot show the
            // adapter's last page.
            return adapter.instantiateItem(container, reverse(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, reverse(position), object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            adapter.setPrimaryItem(container, reverse(position), object);
        }

        @Override
        public int getItemPosition(Object object) {
            int position = adapter.getItemPosition(object);
            // Negative values are ViewPager's POSITION_UNCHANGED and POSITION_NONE flags, not
            // positions, so they are returned without mirroring.
            return position < 0 ? position : reverse(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return adapter.getPageTitle(reverse(position));
        }
    }
}
