package com.allevia.quran;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class MainActivity$18 implements View.OnClickListener {
    public final MainActivity this$0;
    public final PromoClass val$pcl;
    public final String val$pckg0;

    public MainActivity$18(MainActivity mainActivity, PromoClass promoClass, String str) {
        this.this$0 = mainActivity;
        this.val$pcl = promoClass;
        this.val$pckg0 = str;
    }

    /**
     * Marks the promo installed before saving the whole list, so the stored copy carries the flag.
     * Then it opens the market page and closes the activity.
     */
    @Override
    public void onClick(View v) {
        this.val$pcl.Installed = true;
        this.this$0.save_array_list_in_preference(this.this$0.promoClassArrayList);
        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + this.val$pckg0));
        this.this$0.startActivity(viewIntent);
        this.this$0.finish();
        this.this$0.dialog.dismiss();
    }
}
