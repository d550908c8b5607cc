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
public final class MainActivity$$ExternalSyntheticLambda11 implements View.OnClickListener {
    public final int classId;
    public final AppCompatActivity activity;

    public MainActivity$$ExternalSyntheticLambda11(AppCompatActivity activity, int classId) {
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
                b_q_online b_q_online = (b_q_online) this.activity;
                // With no timer set, offer a time picker that starts at the current hour of day
                // (field 11) and minute (field 12). Otherwise ask before discarding the running
                // timer.
                if (!b_q_online.sleepTimerSet) {
                    Calendar instance = Calendar.getInstance();
                    b_q_online.SleepTimeSetListener b_q_online_8 = new b_q_online.SleepTimeSetListener(b_q_online);
                    TimePickerDialog dialog = TimePickerDialog.newInstance(b_q_online_8, instance.get(11), instance.get(12), false);
                    dialog.setThemeDark(false);
                    dialog.setAccentColor(b_q_online.getResources().getColor(R.color.colorPrimary));
                    dialog.show(b_q_online.getSupportFragmentManager(), "Timepickerdialog");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(b_q_online);
                    String string = b_q_online.getString(R.string.discard_sleeping_timer);
                    builder.setTitle(string);
                    builder.setMessage(R.string.discard_sleeping_timer_details);
                    builder.setPositiveButton(R.string.Ok, new b_q_online.SleepTimerCancelListener(b_q_online));
                    // A null listener only dismisses the dialog, which leaves the timer running.
                    builder.setNegativeButton(R.string.txtNo, null);
                    builder.show();
                }
                return;
        }

    }
}
