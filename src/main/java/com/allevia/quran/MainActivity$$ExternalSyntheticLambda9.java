package com.allevia.quran;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.quran.lestining.b_q_online;

public final class MainActivity$$ExternalSyntheticLambda9 implements View.OnClickListener {
    public final int classId;
    public final AppCompatActivity activity;

    public MainActivity$$ExternalSyntheticLambda9(AppCompatActivity activity, int classId) {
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
                b_q_online b_q_online = (b_q_online) this.activity;
                // The flag flips before the button image and the preference update, so both
                // reflect the new value. apply() writes in the background, and action 2 is sent
                // afterwards.
                b_q_online.repeat = !b_q_online.repeat;
                b_q_online.change_repeat_button_picture();
                boolean repeat = b_q_online.repeat;
                SharedPreferences.Editor editor = b_q_online.sharedPreferences.edit();
                editor.putBoolean("repeat", repeat);
                editor.apply();
                b_q_online.Send_action_to_service(2, 0);
                return;
        }

    }
}
