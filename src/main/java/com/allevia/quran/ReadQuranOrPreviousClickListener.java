/*
 * Click handler shared by MainActivity and the online player b_q_online, chosen by classId. With 0
 * it clears any pending interstitial and opens QuranRewayaOption or IndexTabs according to the
 * page theme preference; with any other value it forwards one action to the player's service while
 * btnnext and btnprev are locked.
 */
package com.allevia.quran;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.quran.lestining.b_q_online;
import com.allevia.quran.reading.activity.IndexTabs;
import com.allevia.quran.reading.activity.PreferenceUtil;
import com.allevia.quran.reading.activity.QuranRewayaOption;

public final class ReadQuranOrPreviousClickListener implements View.OnClickListener {
    /**
     * 0 selects the MainActivity branch and every other value selects b_q_online; a mismatched
     * activity throws ClassCastException at the cast.
     */
    public final int classId;
    public final AppCompatActivity activity;

    public ReadQuranOrPreviousClickListener(AppCompatActivity activity, int classId) {
        this.classId = classId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.activity;
                // A held interstitial is dropped and show_ads is hidden before navigating.
                if (mainActivity.mInterstial != null) {
                    mainActivity.mInterstial = null;
                    mainActivity.show_ads.setVisibility(View.GONE);
                }
                // A page theme value below 1 opens QuranRewayaOption. A value of 1 or more opens
                // IndexTabs.
                if (PreferenceUtil.getPageThemePref(mainActivity) < 1) {
                    Intent intent = new Intent(mainActivity, QuranRewayaOption.class);
                    mainActivity.startActivity(intent);
                    return;
                }
                Intent intent2 = new Intent(mainActivity, IndexTabs.class);
                mainActivity.startActivity(intent2);
                // Each case returns so that case 0 never falls into default, where casting
                // MainActivity to b_q_online would fail.
                return;

            default:
                b_q_online player = (b_q_online) this.activity;
                // Next and previous stay disabled only while Send_action_to_service(1, 0) runs and
                // are re-enabled right after it returns.
                player.btnnext.setEnabled(false);
                player.btnprev.setEnabled(false);
                player.Send_action_to_service(1, 0);
                player.btnnext.setEnabled(true);
                player.btnprev.setEnabled(true);
                return;
        }

    }
}
