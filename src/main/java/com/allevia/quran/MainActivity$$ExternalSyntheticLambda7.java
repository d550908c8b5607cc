package com.allevia.quran;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.quran.lestining.b_q_online;
import com.allevia.quran.werd.MyAzkaarListActivity;

public final class MainActivity$$ExternalSyntheticLambda7 implements View.OnClickListener {
    public final int classId;
    public final AppCompatActivity activity;

    public MainActivity$$ExternalSyntheticLambda7(AppCompatActivity activity, int classId) {
        this.classId = classId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.activity;
                Intent intent = new Intent(mainActivity, MyAzkaarListActivity.class);
                mainActivity.startActivity(intent);
                return;

            default:
                b_q_online b_q_online = (b_q_online) this.activity;
                ImageView speaker = b_q_online.speaker;
                // The service is notified first. setResult must come before finish() for the
                // caller to receive the result, and backpressed is also set before finish().
                b_q_online.Send_action_to_service(7, 0);
                Intent intent2 = new Intent();
                b_q_online.setResult(1, intent2);
                b_q_online.backpressed = true;
                b_q_online.finish();
                return;
        }

    }
}
