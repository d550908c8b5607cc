/*
 * Installs the activity's reading toolbar as its support action bar and shows the given title in a
 * separate title text view rather than in the toolbar's own title. When the action bar is present,
 * the navigation (up) icon is enabled and routed to the activity's back handling.
 */
package com.allevia.quran.reading.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.allevia.hwarch.R;

public final class ActivityUtils {

    public static void setupToolbar(final AppCompatActivity activity, String title) {
        final Toolbar toolbar = activity.findViewById(R.id.toolbar_reading);
        // The toolbar's own title is set to a single space so that only the separate title view
        // carries visible text.
        toolbar.setTitle(" ");
        activity.setSupportActionBar(toolbar);

        final TextView tvTitle = activity.findViewById(R.id.tv_toolbar_title);
        activity.setSupportActionBar(toolbar);
        // Up-arrow setup runs only when an action bar is present after installing the toolbar,
        // while the title text below is set in either case.
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            // Tapping the navigation icon behaves exactly like pressing the back button.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.onBackPressed();
                }
            });
        }
        tvTitle.setText(title);
    }
}
