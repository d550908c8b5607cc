/*
 * Shows eight Mushaf page styles as swipeable cards and saves the chosen one as the page-theme
 * preference before opening QuranReadingActivity. onCreate first forces the locale, then builds
 * three parallel title arrays that the adapter reads by pager position, together with the image
 * array. The pager opens on the stored theme. Each page selection redraws the dot indicator. The
 * theme is stored 1-based, while pager positions are 0-based, so both the read at startup and the
 * write on selection shift by one.
 */
package com.allevia.quran.reading.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.allevia.hwarch.R;
import com.allevia.quran.Tools;

import java.util.Locale;

public class QuranRewayaOption extends AppCompatActivity {
    public String[] about_title_array;
    public String[] about_title_array1;
    public String[] about_title_array2;
    public Button btnNext;
    public Button selected;
    /**
     * Card images, indexed by the same pager position as the three title arrays; it must keep at
     * least as many entries as about_title_array, because getCount takes its size from that array.
     */
    public final int[] about_images_array = new int[]{R.drawable.img_wizard_1, R.drawable.img_wizard_2, R.drawable.img_wizard_3, R.drawable.img_wizard_4, R.drawable.img_wizard_5, R.drawable.img_wizard_6, R.drawable.img_wizard_7, R.drawable.img_wizard_8};
    public ViewPager viewPager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Locale defaultLocale;
        // With the Arabic preference set, the UI is forced to Arabic; otherwise it uses the
        // device's system locale.
        if (PreferenceUtil.getArabicPref(this)) {
            defaultLocale = new Locale("ar");
        } else {
            defaultLocale = Resources.getSystem().getConfiguration().locale;
        }
        // This runs before super.onCreate and setContentView, so the layout and the getString
        // calls below resolve in the chosen locale; the application context is updated too, so its
        // strings match.
        updateLocale(this, defaultLocale);
        Context applicationContext = getApplicationContext();
        if (this != applicationContext) {
            updateLocale(applicationContext, defaultLocale);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quran_rewayah);
        this.viewPager = findViewById(R.id.view_pager);
        this.btnNext = findViewById(R.id.btn_next);
        this.selected = findViewById(R.id.selected);
        // Positions 5 and 6 share the same title and are told apart only by their second line in
        // about_title_array1.
        this.about_title_array = new String[]{getString(R.string.madina_green), getString(R.string.madina_brown),
                getString(R.string.madina_black), getString(R.string.warch), getString(R.string.qaloon),
                getString(R.string.indopak), getString(R.string.indopak),
                getString(R.string.sousy)};
        // The empty entries leave the third line of those cards blank.
        this.about_title_array2 = new String[]{getString(R.string.madina_green_year), getString(R.string.madina_brown_year),
                getString(R.string.madina_brown_year), "", "", "", "", ""};
        this.about_title_array1 = new String[]{getString(R.string.arab_east), getString(R.string.arab_east),
                getString(R.string.arab_east), getString(R.string.arab_west), getString(R.string.arab_Libya),
                getString(R.string.india_style), getString(R.string.india_style_frameless),
                getString(R.string.sousy_style)};

        // Draws the dots for position 0 up front; if the stored theme points elsewhere,
        // setCurrentItem below fires onPageSelected and moves the highlight.
        bottomProgressDots(0);
        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        viewPager.setClipToPadding(false);
        viewPager.setPadding(0, 0, 0, 0);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin_overlap));
        // Keeps up to four pages on each side of the current one inflated, so swiping rarely
        // re-runs instantiateItem.
        viewPager.setOffscreenPageLimit(4);

        int theme = PreferenceUtil.getPageThemePref(this);
        // An unset or non-positive preference falls back to theme 3; for example, a stored 5 opens
        // the pager on position 4.
        if (theme<=0)theme=3;
        viewPager.setCurrentItem(theme-1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = viewPager.getCurrentItem() + 1;
                // Wraps around: pressing next on the last card (position 7) gives 8, which jumps
                // back to position 0.
                if (current < 8) {
                    // move to next screen
                    viewPager.setCurrentItem(current);

                } else {
                    viewPager.setCurrentItem(0);
                }
            }
        });
        selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts the 0-based position to the 1-based value read at startup, so position
                // 0 is saved as 1; apply writes asynchronously, and finish removes this chooser
                // from the back stack.
                int selectedToRead = viewPager.getCurrentItem() + 1;
                PreferenceUtil.getEditor(QuranRewayaOption.this).putInt(PreferenceUtil.PREF_PAGE_THEME, selectedToRead).apply();
                Intent intent = new Intent(QuranRewayaOption.this, QuranReadingActivity.class);
                startActivity(intent);
                finish();
            }
        });
        //   set the status bar color
        Tools.applySystemBarColor(this);

        //   For status bar Icon color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = findViewById(android.R.id.content);
            // Adds the light-status-bar flag on top of the existing flags rather than replacing
            // them.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

    }

    //  ViewPager
    public ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        // Keeps the dot indicator in sync with the page the user lands on.
        public void onPageSelected(int position) {
            bottomProgressDots(position);
        }
        public void onPageScrolled(int i, float f, int i1) {
        }

        public void onPageScrollStateChanged(int i) {
        }
    };


    /**
     * Rebuilds all eight dots on every call and then highlights one; current_index must be between
     * 0 and 7 or the array access throws. Sizes and margins are raw pixels.
     */
    public final void bottomProgressDots(int current_index) {
        LinearLayout dotsLayout = findViewById(R.id.layoutDots);
        ImageView[] dots = new ImageView[8];

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(15, 15));
            params.setMargins(10, 10, 10, 10);
            dots[i].setLayoutParams(params);
            dots[i].setImageResource(R.drawable.shape_circle);
            dots[i].setColorFilter(getResources().getColor(R.color.grey_20), PorterDuff.Mode.SRC_IN);
            dotsLayout.addView(dots[i]);
        }

        dots[current_index].setImageResource(R.drawable.shape_circle);
        dots[current_index].setColorFilter(getResources().getColor(R.color.light_green_600), PorterDuff.Mode.SRC_IN);

    }

    /**
     * Mutates the resources' current configuration in place; setLayoutDirection makes an Arabic
     * locale lay views out right-to-left.
     */
    public final void updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    //  View pager adapter
    public final class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.item_card_wizard, container, false);
            ((TextView) v.findViewById(R.id.title)).setText(about_title_array[position] + "\n" + about_title_array1[position] + "\n" + about_title_array2[position]);
            try {
                ((ImageView) v.findViewById(R.id.image)).setImageResource(about_images_array[position]);
            } catch (OutOfMemoryError e) {
                Glide.with(((ImageView) v.findViewById(R.id.image)).getContext())
                        .load(about_images_array[position])
                        .into(((ImageView) v.findViewById(R.id.image)));
            }

            // The adapter must attach the view itself; the returned view serves as the page key
            // compared in isViewFromObject.
            container.addView(v);
            return v;
        }

        @Override
        public int getCount() {
            // The page count comes from the title array, so the other arrays must be at least as
            // long.
            return about_title_array.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view added in instantiateItem once the pager drops the page outside the
            // offscreen limit.
            container.removeView((View) object);
        }
    }
}
