package com.allevia.quran.sebhah;

import androidx.appcompat.app.AppCompatActivity;

/** Compile skeleton: its owner gives it its screen. */
public class Subha extends AppCompatActivity {
}
