/*
 * Displays a block of text passed in an intent, with a title in the toolbar, and lets the user
 * share it, change its text and background colours and step its font size. Colours and size are
 * read from default shared preferences on creation; each change is written back through
 * PreferenceUtil and applied to the views at once. Colour changes go through ColorActivity, and
 * onActivityResult tells the two apart by request code.
 */
package com.allevia.quran.reading;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.hwarch.R;
import com.allevia.quran.reading.activity.ActivityUtils;
import com.allevia.quran.reading.activity.PreferenceUtil;

public class TextActivity extends AppCompatActivity {

    public String stringExtra;

    public TextView tvText;
    public View background;

    /**
     * Starts TextActivity right away rather than returning an Intent; onCreate reads the title for
     * the toolbar and the text for display and sharing.
     */
    public static void newIntent(Activity activity, String text, String title){
        Intent intent = new Intent(activity, TextActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Request code 100 comes from the text colour button and 101 from the background
            // colour button; Color.parseColor throws IllegalArgumentException if the returned
            // string is not a colour format it understands.
            if (requestCode == 100) {
                String rst = data.getExtras().getString("color");
                PreferenceUtil.getEditor(this).putString("com.allevia.quran.PREF_TEXT_COLOR", rst).apply();
                tvText.setTextColor(Color.parseColor(rst));
            } else if (requestCode == 101) {
                String rst = data.getExtras().getString("color");
                PreferenceUtil.getEditor(this).putString("com.allevia.quran.PREF_BACK_COLOR", rst).apply();
                background.setBackgroundColor(Color.parseColor(rst));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        ActivityUtils.setupToolbar(this, title);

        tvText = findViewById(R.id.tv_text);
        background = findViewById(R.id.background);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/dinnext.otf");
        tvText.setTypeface(font);
        stringExtra = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        tvText.setText(stringExtra);
        // Without stored preferences the text starts at 18sp, black on a white background.
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                PreferenceManager.getDefaultSharedPreferences(this).getInt("com.allevia.quran.PREF_TEXT_SIZE", 18));
        tvText.setTextColor(Color.parseColor(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("com.allevia.quran.PREF_TEXT_COLOR", "#000000")));
        background.setBackgroundColor(Color.parseColor(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("com.allevia.quran.PREF_BACK_COLOR", "#ffffff")));

        findViewById(R.id.share).setOnClickListener(v -> {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/*");
            share.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            share.putExtra(android.content.Intent.EXTRA_TEXT, stringExtra);
            startActivity(Intent.createChooser(share, getString(R.string.share)));
        });

        findViewById(R.id.text_color).setOnClickListener(v -> {
            Intent intent = new Intent(TextActivity.this, ColorActivity.class);
            startActivityForResult(intent, 100);
        });

        findViewById(R.id.bg_color).setOnClickListener(v -> {
            Intent intent = new Intent(TextActivity.this, ColorActivity.class);
            startActivityForResult(intent, 101);
        });

        findViewById(R.id.zoom_in).setOnClickListener(v -> setTextSize(true));
        findViewById(R.id.zoom_out).setOnClickListener(v -> setTextSize(false));
    }

    /**
     * Steps the stored size by 2sp within 10 to 50sp, starting from 18 if nothing is stored, then
     * saves and applies it. From 18, zooming in gives 20, 22 and so on up to 50, where further
     * zoom-in stays at 50; zooming out from 12 gives 10, which then stays at 10.
     */
    public final void setTextSize(boolean isZoomIn) {
        int currentSize = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("com.allevia.quran.PREF_TEXT_SIZE", 18);
        int newSize;

        if (isZoomIn) {
            newSize = Math.min(currentSize + 2, 50);  // Increase size, capped at 50sp
        } else {
            newSize = Math.max(currentSize - 2, 10);  // Decrease size, floored at 10sp
        }

        PreferenceUtil.getEditor(this).putInt("com.allevia.quran.PREF_TEXT_SIZE", newSize).apply();
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSize);
    }
}
