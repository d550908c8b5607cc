/*
 * Click handler shared by MainActivity and the online player via classId. With 0 it opens
 * MyAzkaarListActivity; otherwise it sends action 7 to the player's service, sets a result, raises
 * backpressed and finishes the player.
 */
package com.allevia.quran;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.quran.lestining.b_q_online;
import com.allevia.quran.werd.MyAzkaarListActivity;

public final class WerdOrCloseClickListener implements View.OnClickListener {
    /**
     * 0 expects a MainActivity and any other value a b_q_online; a mismatch fails at the cast.
     */
    public final int classId;
    public final AppCompatActivity activity;

    public WerdOrCloseClickListener(AppCompatActivity activity, int classId) {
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
                b_q_online player = (b_q_online) this.activity;
                // The service is notified first. setResult must come before finish() for the
                // caller to receive the result, and backpressed is also set before finish().
                player.Send_action_to_service(7, 0);
                // Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK, and the Intent
                // carries no extras.
                player.setResult(1, new Intent());
                player.backpressed = true;
                player.finish();
                return;
        }

    }
}
