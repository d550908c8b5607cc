package com.allevia.quran.hisnul_muslim_english;

import androidx.appcompat.app.AppCompatActivity;

/** Compile skeleton: its owner gives it its screen. */
public class DuaGroupActivity extends AppCompatActivity {
}
