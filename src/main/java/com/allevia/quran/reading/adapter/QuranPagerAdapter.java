/*
 * Supplies one full-page view per mushaf page to a ViewPager. instantiateItem builds each page on
 * demand: it loads the page image from page_directory, recolors it for a dark background when
 * asked, sets the side border and the sura, juz and page-number captions, and adds the view to the
 * container, and destroyItem removes it again. The page count and the sura lookup table both
 * depend on quran_rewaya_index, and each view serves as its own page key.
 */
package com.allevia.quran.reading.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevia.quran.reading.QuranData;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.allevia.hwarch.R;
import com.allevia.quran.reading.db.DownloadManager;

import java.io.File;

public final class QuranPagerAdapter extends PagerAdapter {
    /**
     * Both arrays are 4x5 ColorMatrix rows: MASK_WHITE maps each RGB channel c to 255 - c and
     * keeps alpha, which inverts the page, while MASK_BLACK is the identity.
     */
    public static final float[] MASK_WHITE = {-1.0F, 0.0F, 0.0F, 0.0F, 255.0F, 0.0F, -1.0F, 0.0F, 0.0F, 255.0F, 0.0F, 0.0F, -1.0F, 0.0F, 255.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
    public static final float[] MASK_BLACK = {1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
    /**
     * True only when the adapter is built with the black-background style, in which case images
     * are inverted and captions are drawn in white.
     */
    public boolean isColorFilterWhite = false;
    /**
     * Folder holding one file per page, named page1.png, page2.png and so on.
     */
    public final String page_directory;
    public final View.OnClickListener onClickListener;
    public LayoutInflater inflater;
    /**
     * Indices 6 and 7 switch both the page count and the sura table, and any other value uses the
     * default ones.
     */
    public int quran_rewaya_index;

    public QuranPagerAdapter(View.OnClickListener onClickListener, String page_directory, int quran_rewaya_index) {
        this.onClickListener = onClickListener;
        this.page_directory = page_directory;
        this.quran_rewaya_index = quran_rewaya_index;
    }

    /**
     * The three-argument constructor leaves recoloring off.
     */
    public QuranPagerAdapter(View.OnClickListener onClickListener, String page_directory, int quran_rewaya_index, int selectedStyle) {
        this.onClickListener = onClickListener;
        this.page_directory = page_directory;
        this.quran_rewaya_index = quran_rewaya_index;
        this.isColorFilterWhite = selectedStyle == R.id.mushaf_black_bg_option;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View)object;
        container.removeView(view);
    }

    public int getCount() {
        // Indices 6 and 7 give 610 pages, and every other index gives 604.
        return (this.quran_rewaya_index==6||this.quran_rewaya_index==7)?610:604;
    }

    public Object instantiateItem(ViewGroup container, final int position) {
        // The inflater is fetched once from the first container and reused for later pages.
        if (this.inflater == null) {
            this.inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Inflated without a parent, then attached by container.addView further down.
        View view = this.inflater.inflate(R.layout.item_quran_page, null);
        String[] sura_names = view.getResources().getStringArray(R.array.sura_names);
        String[] sura_names_ar = view.getResources().getStringArray(R.array.sura_names_ar);
        ImageView iv = view.findViewById(R.id.page_image);
        try {
            // Position 0 loads page_directory + "/page1.png", because file names count from 1.
            iv.setImageBitmap(DownloadManager.getImageBitmap(iv.getContext(),this.page_directory + "/page" + (position+1) + ".png"));
        }catch (OutOfMemoryError e){
            Glide.with(iv.getContext())
                    .load(Uri.fromFile(new File(this.page_directory + "/page" + (position+1) + ".png")))
                    .into(iv);
        }

        // A page that is missing, or still loading through Glide, has no drawable to invert yet.
        if (this.isColorFilterWhite && iv.getDrawable() != null) {
            ColorMatrix cm = new ColorMatrix(this.isColorFilterWhite ? MASK_WHITE : MASK_BLACK);
            iv.getDrawable().setColorFilter(new ColorMatrixColorFilter(cm));
        }

        view.findViewById(R.id.page_image).setOnClickListener(this.onClickListener);
        // Even page numbers show the right border and odd ones the left: position 0 is page 1, so
        // only its left border is visible.
        boolean isRight = (position + 1) % 2 == 0;
        view.findViewById(R.id.left_border).setVisibility(isRight ? View.INVISIBLE : View.VISIBLE);
        view.findViewById(R.id.right_border).setVisibility(isRight ? View.VISIBLE : View.INVISIBLE);
        container.addView(view);

        TextView tv_page_info_sura = view.findViewById(R.id.tv_page_info_sura);
        TextView tv_page_info_juz = view.findViewById(R.id.tv_page_info_juz);
        TextView tv_page_number = view.findViewById(R.id.tv_page_number);

        if(this.quran_rewaya_index==6||this.quran_rewaya_index==7) {

            // The lookup tables are indexed by position and hold 1-based sura numbers, hence the
            // minus one into the 0-based name arrays.
            tv_page_info_sura.setText(view.getContext().getString(R.string.surat) + " " + sura_names[QuranData.getSuraForPageArray_indopak[position] - 1] + " " + sura_names_ar[QuranData.getSuraForPageArray_indopak[position] - 1]);
        }else{

            tv_page_info_sura.setText(view.getContext().getString(R.string.surat) + " " + sura_names[QuranData.getSuraForPageArray[position] - 1] + " " + sura_names_ar[QuranData.getSuraForPageArray[position] - 1]);
        }

        // Juz captions group positions by twenties: position 0 gives -1/20, truncated to 0, so juz
        // 1, and position 21 gives 20/20+1 = 2.
        tv_page_info_juz.setText(view.getContext().getString(R.string.quran_juz2) + " " + ((position - 1) / 20 + 1));
        tv_page_number.setText(" " + (position + 1));
        if (this.isColorFilterWhite) {
            tv_page_number.setTextColor(this.isColorFilterWhite ? Color.WHITE : Color.BLACK);
            tv_page_info_juz.setTextColor(this.isColorFilterWhite ? Color.WHITE : Color.BLACK);
            tv_page_info_sura.setTextColor(this.isColorFilterWhite ? Color.WHITE : Color.BLACK);
        }
        // The returned view is the page key, which isViewFromObject compares by identity and
        // destroyItem removes.
        return view;
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
