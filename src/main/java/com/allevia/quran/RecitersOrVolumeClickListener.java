/*
 * With classId 0 a click opens RecitersTabsActivity from MainActivity. Otherwise it toggles the
 * player's volume panel: it calls Release on the player's countDownTimer, swaps btnspeaker's icon
 * and speaker_layout's visibility by the current show_volume, flips that flag and lets
 * defaultVolumeBarPosition place the bar from audioManager, volumeLayout and volumeButton.
 */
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
public final class RecitersOrVolumeClickListener implements View.OnClickListener {
    public final int classId;
    public final AppCompatActivity activity;

    public RecitersOrVolumeClickListener(AppCompatActivity activity, int classId) {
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
                // Returning keeps case 0 out of the default branch and its b_q_online cast.
                return;

            default:
                b_q_online player = (b_q_online) this.activity;
                // Release runs on every toggle, before the panel changes, whether the panel is
                // opening or closing.
                player.Release(player.countDownTimer);
                // show_volume is read before it flips. True means the panel is open, so this click
                // hides it and restores the plain icon.
                if (player.show_volume) {
                    player.btnspeaker.setImageResource(R.drawable.volume_on);
                    player.speaker_layout.setVisibility(View.GONE);
                } else {
                    player.btnspeaker.setImageResource(R.drawable.volume_on_green);
                    player.speaker_layout.setVisibility(View.VISIBLE);
                }
                // Flip only after the icon and panel match the old value, then reposition the
                // volume bar for the new state.
                player.show_volume = !player.show_volume;
                // Example: show_volume false gives the green icon and a visible panel, then
                // becomes true, so the next click hides the panel again.
                player.defaultVolumeBarPosition(player.audioManager, player.volumeLayout, player.volumeButton);
                return;
        }

    }
}
