/*
 * Click handler that ties one PromoClass and a package name to MainActivity: a click sets the
 * flag, persists promoClassArrayList through save_array_list_in_preference, then leaves for the
 * market page and closes MainActivity and its dialog.
 */
package com.allevia.quran;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class PromoInstallClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final PromoClass promo;
    /**
     * The market link is built from this field, not from promo.Package.
     */
    public final String promoPackage;

    public PromoInstallClickListener(MainActivity mainActivity, PromoClass promo, String promoPackage) {
        this.activity = mainActivity;
        this.promo = promo;
        this.promoPackage = promoPackage;
    }

    /**
     * Serves the install button and the promotion picture alike. Marks the promo installed before
     * saving the whole list, so the stored copy carries the flag. Then it opens the market page and
     * closes the activity.
     */
    @Override
    public void onClick(View v) {
        this.promo.Installed = true;
        this.activity.save_array_list_in_preference(this.activity.promoClassArrayList);
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.promoPackage));
        this.activity.startActivity(viewIntent);
        this.activity.finish();
        this.activity.dialog.dismiss();
    }
}
