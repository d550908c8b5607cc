/*
 * One listener class serves two screens, chosen by classId. From MainActivity it opens the Hisn
 * Muslim screen. On the player it either starts choosing a sleep time or offers to cancel the
 * running timer, depending on player.sleepTimerSet. The chosen time goes to
 * b_q_online.SleepTimeSetListener and the cancellation to b_q_online.SleepTimerCancelListener,
 * both built with the player. A mismatched classId and activity throws ClassCastException at the
 * cast.
 */
package com.allevia.quran;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.allevia.hwarch.R;
import com.allevia.quran.hisn_muslim.HisnMuslemActivity;
import com.allevia.quran.lestining.b_q_online;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

/**
 * classId 0 opens HisnMuslemActivity from MainActivity. Any other value drives the sleep timer on
 * b_q_online.
 */
public final class HisnOrSleepTimerClickListener implements View.OnClickListener {
    public final int classId;
    public final AppCompatActivity activity;

    public HisnOrSleepTimerClickListener(AppCompatActivity activity, int classId) {
        this.classId = classId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.activity;
                Intent intent = new Intent(mainActivity, HisnMuslemActivity.class);
                mainActivity.startActivity(intent);
                return;

            default:
                b_q_online player = (b_q_online) this.activity;
                // With no timer set, offer a time picker that starts at the current hour of day
                // and minute. Otherwise ask before discarding the running timer.
                if (!player.sleepTimerSet) {
                    Calendar instance = Calendar.getInstance();
                    b_q_online.SleepTimeSetListener timeSetListener = new b_q_online.SleepTimeSetListener(player);
                    // The last argument, false, asks for 12-hour mode. For example, at 21:40 the
                    // picker opens showing 9:40 PM.
                    TimePickerDialog dialog = TimePickerDialog.newInstance(timeSetListener, instance.get(Calendar.HOUR_OF_DAY), instance.get(Calendar.MINUTE), false);
                    dialog.setThemeDark(false);
                    dialog.setAccentColor(player.getResources().getColor(R.color.colorPrimary));
                    dialog.show(player.getSupportFragmentManager(), "Timepickerdialog");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(player);
                    builder.setTitle(player.getString(R.string.discard_sleeping_timer));
                    builder.setMessage(R.string.discard_sleeping_timer_details);
                    // Only OK discards the timer, through the cancel listener built with the
                    // player.
                    builder.setPositiveButton(R.string.Ok, new b_q_online.SleepTimerCancelListener(player));
                    // A null listener only dismisses the dialog, which leaves the timer running.
                    builder.setNegativeButton(R.string.txtNo, null);
                    builder.show();
                }
                return;
        }

    }
}
