package com.allevia.quran;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.hwarch.R;
import com.allevia.quran.lestining.RecitersTabsActivity;
import com.allevia.quran.lestining.b_q_online;

/**
 * Click handler shared by two screens. classId 0 expects a MainActivity; any other value expects a
 * b_q_online, so a mismatched pair throws ClassCastException.
 */
public final class MainActivity$$ExternalSyntheticLambda10 implements View.OnClickListener {
    public final int classId;
    public final AppCompatActivity activity;

    public MainActivity$$ExternalSyntheticLambda10(AppCompatActivity activity, int classId) {
        this.classId = classId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.activity;
                Intent intent = new Intent(mainActivity, RecitersTabsActivity.class);
                mainActivity.startActivity(intent);
                return;

            default:
                b_q_online b_q_online = (b_q_online) this.activity;
                b_q_online.Release(b_q_online.countDownTimer);
                // show_volume is read before it flips. True means the panel is open, so this click
                // hides it (8 is GONE) and restores the plain icon.
                if (b_q_online.show_volume) {
                    b_q_online.btnspeaker.setImageResource(R.drawable.volume_on);
                    b_q_online.speaker_layout.setVisibility(8);
                } else {
                    b_q_online.btnspeaker.setImageResource(R.drawable.volume_on_green);
                    b_q_online.speaker_layout.setVisibility(0);
                }
                // Flip only after the icon and panel match the old value, then reposition the
                // volume bar for the new state.
                b_q_online.show_volume = !b_q_online.show_volume;
                b_q_online.defaultVolumeBarPosition(b_q_online.audioManager, b_q_online.volumeLayout, b_q_online.volumeButton);
                return;
        }

    }
}
