/*
 * Shows the swatch layout and returns the tapped swatch's tag to the caller, closing itself
 * straight away.
 */
package com.allevia.quran.reading;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.hwarch.R;

/**
 * Colour picker: each swatch of activity_color carries its colour as a "#RRGGBB" tag. A tap
 * returns that string in the "color" extra with RESULT_OK.
 */
public class ColorActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color);
    }

    /**
     * The public method with a single View parameter is the shape an android:onClick handler in
     * the layout needs. A tag that is not a String throws ClassCastException, and a null tag
     * returns a null extra.
     */
    public void onColorClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("color", (String) view.getTag());
        setResult(RESULT_OK, intent);
        finish();
    }
}
