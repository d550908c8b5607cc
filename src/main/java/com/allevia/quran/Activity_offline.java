package com.allevia.quran;

import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

/** Compile skeleton: its owner gives it its screen. */
public class Activity_offline extends AppCompatActivity {
    public static String favoriteGroupTitle = "";
    public static Spinner spinner;
}
