package com.allevia.quran.compass;

import androidx.appcompat.app.AppCompatActivity;

/** Compile skeleton: its owner gives it its screen. */
public class CompassActivity extends AppCompatActivity {
}
