/*
 * One listener class serves two screens, chosen by classId. With classId 0 on MainActivity it
 * opens the offline section, choosing the screen from App.b_offline_working. With any other
 * classId it sends action 0 to the service of b_q_online. The activity is cast according to
 * classId, so a listener given the wrong kind of activity throws ClassCastException.
 */
package com.allevia.quran;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.quran.lestining.b_q_online;
import com.solravia.data.google.OfflinePlayerActivity;

/**
 * classId 0 picks between two MainActivity destinations. Any other value acts on b_q_online.
 */
public final class OfflineSectionOrNextClickListener implements View.OnClickListener {
    public final int classId;
    public final AppCompatActivity activity;

    public OfflineSectionOrNextClickListener(AppCompatActivity activity, int classId) {
        this.classId = classId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.activity;
                // b_offline_working false opens Activity_offline, and true opens
                // OfflinePlayerActivity.
                if (!App.b_offline_working) {
                    mainActivity.startActivity(new Intent(mainActivity, Activity_offline.class));
                    return;
                } else {
                    mainActivity.startActivity(new Intent(mainActivity, OfflinePlayerActivity.class));
                    return;
                }

            default:
                b_q_online player = (b_q_online) this.activity;
                // Next and previous are disabled before action 0 is sent and are left disabled
                // here, unlike the action 1 handler.
                player.btnnext.setEnabled(false);
                player.btnprev.setEnabled(false);
                player.Send_action_to_service(0, 0);
                return;
        }

    }
}
