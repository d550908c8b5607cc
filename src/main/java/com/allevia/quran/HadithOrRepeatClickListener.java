/*
 * One listener class serves two screens, chosen by classId. With classId 0 on MainActivity it
 * opens HadithToday; with any other classId on b_q_online it toggles repeat. The activity is cast
 * according to classId, so a listener built with the wrong pairing throws ClassCastException on
 * click.
 */
package com.allevia.quran;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.quran.lestining.b_q_online;

public final class HadithOrRepeatClickListener implements View.OnClickListener {
    public final int classId;
    public final AppCompatActivity activity;

    public HadithOrRepeatClickListener(AppCompatActivity activity, int classId) {
        this.classId = classId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.activity;
                Intent intent = new Intent(mainActivity, HadithToday.class);
                mainActivity.startActivity(intent);
                return;

            default:
                b_q_online player = (b_q_online) this.activity;
                // The flag flips before the button image and the preference update, so both
                // reflect the new value. apply() writes in the background, and action 2 is sent
                // afterwards.
                player.repeat = !player.repeat;
                player.change_repeat_button_picture();
                SharedPreferences.Editor editor = player.sharedPreferences.edit();
                editor.putBoolean("repeat", player.repeat);
                editor.apply();
                player.Send_action_to_service(2, 0);
                return;
        }

    }
}
