/*
 * Builds the dialog's body in code: the prayer time in large text, a label for the offset, and a
 * SeekBar whose progress is the offset shifted up by preference.mMax. Both methods cast
 * mPreference to SeekBarPreference, so this dialog works only for that preference type.
 * onCreateDialogView fills the controls from preference.mValue, the listener keeps the label in
 * step while the bar moves, and onDialogClosed shifts the progress back down. The SeekBar range
 * 0..2*mMax therefore stands for -mMax..+mMax minutes.
 */
package com.allevia.quran.prayer.preferences;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.allevia.hwarch.R;

/**
 * Changes one prayer's offset: shows the prayer's time and a SeekBar from -max to +max minutes,
 * and stores the signed offset under the preference's key when closed with the positive button.
 */
public class PrayerOffsetPreferenceDialogFragment extends AppCompatPreferenceDialogFragment {
    public static final String ARG_PRAYER_TIME = "prayerTime";

    public SeekBar mSeekBar;
    public TextView mOffsetView;

    /**
     * The key and the prayer time go into the fragment's arguments, so they are still there when
     * the fragment is recreated. onCreateDialogView reads ARG_PRAYER_TIME back from them.
     */
    public static PrayerOffsetPreferenceDialogFragment newInstance(String key, String prayerTime) {
        PrayerOffsetPreferenceDialogFragment fragment = new PrayerOffsetPreferenceDialogFragment();
        Bundle arguments = new Bundle(2);
        arguments.putString(ARG_KEY, key);
        arguments.putString(ARG_PRAYER_TIME, prayerTime);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected View onCreateDialogView(Context context) {
        final SeekBarPreference preference = (SeekBarPreference) mPreference;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16dp to pixels. For example, a density of 2.0 gives 32 px. The bottom edge gets
        // no padding, so the SeekBar sits close to the dialog buttons.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        TextView timeView = new TextView(context);
        timeView.setText(getArguments().getString(ARG_PRAYER_TIME));
        timeView.setTextSize(24);
        mOffsetView = new TextView(context);
        mSeekBar = new SeekBar(context);
        // A SeekBar cannot go below 0, so the signed range is moved up. With mMax 30, progress
        // runs 0..60, which stands for -30..+30 minutes.
        mSeekBar.setMax(2 * preference.mMax);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Undoes the shift. Progress 45 with mMax 30 gives +15, which is shown with an
                // explicit plus sign. Zero shows as "0" and negative values keep their own minus
                // sign, such as "-5".
                int offset = progress - preference.mMax;
                mOffsetView.setText(getString(R.string.offset_minutes, offset > 0 ? "+" + offset : String.valueOf(offset)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // A stored value outside -mMax..+mMax is clamped by the SeekBar to its ends. The bar then
        // shows the clamped value, and that clamped value is what gets saved on OK.
        mSeekBar.setProgress(preference.mValue + preference.mMax);
        // The label is set directly because setProgress does not call the listener when the
        // progress stays at its starting 0. That happens when the stored value is -mMax.
        mOffsetView.setText(getString(R.string.offset_minutes, preference.mValue > 0 ? "+" + preference.mValue : String.valueOf(preference.mValue)));
        layout.addView(timeView);
        layout.addView(mOffsetView);
        layout.addView(mSeekBar);
        return layout;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            SeekBarPreference preference = (SeekBarPreference) mPreference;
            // Only the positive button saves. The offset goes both into the preference's field and
            // into SharedPreferences with apply(), which writes in the background. Cancelling
            // leaves both unchanged.
            preference.mValue = mSeekBar.getProgress() - preference.mMax;
            preference.getSharedPreferences().edit().putInt(preference.getKey(), preference.mValue).apply();
        }
    }
}
