package com.allevia.quran.prayer;

import androidx.appcompat.app.AppCompatActivity;

/** Compile skeleton: its owner gives it its screen. */
public class PrayerActivity extends AppCompatActivity {
}
