/*
 * Loads Google Mobile Ads banner and native ads into a ViewPager carousel inside the given
 * activity, with a row of dots marking the current page. mobileAds is the entry point: it reads ad
 * unit ids from the asset file data/ac.dat and checks them and the package name, reporting any
 * mismatch over HTTP and ending the app afterwards. It then starts a banner chain and a native
 * chain. In the banner chain, units 1, 2 and 3 are each tried after the previous one fails. In the
 * native chain, the next unit is tried after a failure, or after a timed wait when multiple ads
 * are enabled. Each loaded ad becomes a page in MyViewPagerAdapter, and the shared count
 * number_of_ads_loaded drives the dots. Two CountDownTimers flip pages and pace the native chain;
 * release_COUNTER and continue_ads pause and resume them, and release_ads frees the ads.
 */
package com.allevia.quran;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.allevia.hwarch.R;
import com.allevia.quran.util.Base64TextDecoder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;

/**
 * All state lives in public fields. mobileAds must run first, because the other methods read the
 * activity, pager and adapter that it sets up.
 */
public final class ClassAds {
    // Admob
    public Activity activity;
    /**
     * countDownTimer_Admob paces the native chain and is set to null once it fires.
     * countDownTimer_switch_views flips pages and stays non-null after it finishes, which lets
     * continue_ads restart it.
     */
    public CountDownTimer countDownTimer_Admob, countDownTimer_switch_views;
    public MyViewPagerAdapter myViewPagerAdapter;
    /**
     * True while a banner page sits in the pager. The banner listeners check it so that at most
     * one banner page is added, and so that a failed load removes the shown banner page before the
     * next unit is tried.
     */
    public boolean banner_loaded=false;
    public ViewPager viewPager;
    /**
     * Pager index that addView returned for the banner page, used later to remove that page.
     */
    public int bannder_index = 0;
    /**
     * Pages added minus banner pages removed; it sizes the dot row and picks the page to jump to
     * after each load.
     */
    public int number_of_ads_loaded = 0;
    /**
     * Wait in milliseconds before the next native unit of the chain is requested. It stays 21000
     * unless the ads_timer preference is above 5000.
     */
    public int ads_timers=21000;
    /**
     * The native ad currently shown for each unit, kept so it can be destroyed when replaced or
     * released.
     */
    public NativeAd nativeAd1, nativeAd2, nativeAd3;
    /**
     * Filled from the asset file, and replaced by fixed ids when the unit check in mobileAds
     * fails.
     */
    public String native_adunit1="", native_adunit2="", native_adunit3="";
    public AdView adView1,adView2,adView3;
    /**
     * Read from the use_multiple_ads preference. When false, a successful native load ends the
     * native chain instead of scheduling the next unit.
     */
    public boolean use_multiple_ads=false;
    public String banner_adunit1="",banner_adunit2="", banner_adunit3="";
    public FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Holds one dot per page and is rebuilt on every page change; parentdotsLayout wraps it and is
     * made visible when an ad arrives.
     */
    public LinearLayout dotsLayout;
    public LinearLayout parentdotsLayout;
    // Admob

    public void release_ads(){
        // Admob
        Release(countDownTimer_Admob);
        Release(countDownTimer_switch_views);
        // Each native ad is destroyed and its field set to null, so the null checks in the load
        // callbacks skip it. The three banner views are destroyed, but their fields keep the
        // references.
        if (nativeAd1 != null) {
            nativeAd1.destroy();
            nativeAd1 = null;
        }
        if (nativeAd2 != null) {
            nativeAd2.destroy();
            nativeAd2= null;
        }
        if (nativeAd3 != null) {
            nativeAd3.destroy();
            nativeAd3 = null;
        }
        if (adView1 != null) {
            adView1.destroy();
        }
        if (adView2 != null) {
            adView2.destroy();
        }
        if (adView3 != null) {
            adView3.destroy();
        }
        // Admob
    }

    /**
     * Cancels the timer if one exists. The field holding it is left untouched, so the same timer
     * can be started again later.
     */
    public void Release(CountDownTimer t){
        if(t!=null){
            t.cancel();
        }
    }

    /**
     * Returns an adaptive inline banner size for the current orientation, based on the screen
     * width in density-independent pixels. For example, 1080 px at density 2.625 gives 1080 /
     * 2.625 = 411 dp after truncation.
     */
    public AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        float density = activity.getResources().getDisplayMetrics().density;

        int adWidthPixels = activity.getResources().getDisplayMetrics().widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        // Get Adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * The activity's content view must contain ads_view_pager, layoutDots and parentdotsLayout,
     * because each is used right after findViewById with no null check.
     */
    public void mobileAds(Activity act){
        activity=act;

        viewPager = (ViewPager) activity.findViewById(R.id.ads_view_pager);
        dotsLayout = (LinearLayout) activity.findViewById(R.id.layoutDots);
        parentdotsLayout = (LinearLayout) activity.findViewById(R.id.parentdotsLayout);

        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Rebuilds the dot row from scratch on every page change: number_of_ads_loaded
            // inactive bullets, then the selected one recoloured when there is more than one page.
            // With 3 pages and position 2, dots 0 and 1 stay inactive and dot 2 turns active. A
            // position not below the count throws inside the try, and every dot stays inactive.
            @Override
            public void onPageSelected(int position) {
                TextView[] t;
                t=new TextView[number_of_ads_loaded];
                // Only the first entry of each colour array is used.
                int colorsActive = activity.getResources().getIntArray(R.array.array_dot_active)[0];
                int colorsInactive = activity.getResources().getIntArray(R.array.array_dot_inactive)[0];

                dotsLayout.removeAllViews();
                for (int i=0; i<number_of_ads_loaded;i++) {
                    t[i]=new TextView(activity);
                    t[i].setTextSize(35f);
                    t[i].setTextColor(colorsInactive);
                    // The fromHtml overload taking a mode flag exists from API 24 on; older
                    // versions use the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        t[i].setText(Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        t[i].setText(Html.fromHtml("&#8226;"));
                    }
                    dotsLayout.addView(t[i]);
                }
                if (number_of_ads_loaded > 1){
                    try {
                        t[position].setTextColor(colorsActive);
                    }catch (Exception e){}
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // ads_timer defaults to 20000, which passes the check against 5000 below and so replaces
        // the field's 21000.
        SharedPreferences settings_default = PreferenceManager.getDefaultSharedPreferences(activity);
        int ads_timer_max=settings_default.getInt("ads_timer", 20000);
        use_multiple_ads=settings_default.getBoolean("use_multiple_ads", false);

        // Each line of data/ac.dat becomes one entry. A missing or unreadable file gives an empty
        // list, and get(0) then throws out of mobileAds.
        ArrayList<String> ads_data=ReadAssets(activity);

        String[] result = ads_data.get(0).split(",");
        // The first comma-separated field of the first line of data/ac.dat must equal the package
        // name minus its first 14 characters. For "com.allevia.hwarch" that is "hwarch". A
        // package name shorter than 14 characters makes substring throw here. On a mismatch the
        // report below is sent, and that ends the app (see JsonTask_asset_problem).
        if(! result[0].equals(activity.getPackageName().substring(14))){
            // The asset's first field and the package-name suffix are appended to the report URL
            // as query values.
            String url = Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlBaxqdlbHNvZnQuY29tL3BhY2thZ2VzL2NoZWNrX3dyb25nX3Bja2cucGhwP3VzZXJuYW1lPWF0ZWZfZmFyb3VrJnBhc3N3b3JkPWpuaHloVWpoODlJaiZybHBrZz0=Cjkmb.com:9030");
            url = url + result[0] + "&fspkg=" + activity.getPackageName().substring(14);
            new JsonTask_asset_problem().execute(new String[]{url});
        }
        // Each line is a key and a value separated by a comma. The keys b1 to b3 set banner units
        // and nv1 to nv3 set native units, with the value passed through Base64TextDecoder.coco.
        // Unknown keys are skipped, a later line with the same key overwrites an earlier one, and
        // a known key with no comma throws on result[1].
        for (String s: ads_data) {
            result = s.split(",");
            switch (result[0]){
                case "b1":
                    banner_adunit1 = Base64TextDecoder.coco(result[1]);
                    break;
                case "b2":
                    banner_adunit2 = Base64TextDecoder.coco(result[1]);
                    break;
                case "b3":
                    banner_adunit3 = Base64TextDecoder.coco(result[1]);
                    break;
                    case "nv1":
                    native_adunit1 = Base64TextDecoder.coco(result[1]);
                    break;
                case "nv2":
                    native_adunit2 = Base64TextDecoder.coco(result[1]);
                    break;
                case "nv3":
                    native_adunit3 = Base64TextDecoder.coco(result[1]);
                    break;
            }
        }

        // Each unit must be non-empty and begin with the expected publisher prefix. Otherwise it
        // goes to send_asset_problem, which also ends the app about a second after the report
        // attempt finishes, and a fixed unit id is used meanwhile.
        if(banner_adunit1.isEmpty() || ( ! banner_adunit1.startsWith("ca-app-pub-0000000000000000"))){
            send_asset_problem(banner_adunit1, activity.getPackageName());
            banner_adunit1 = "ca-app-pub-0000000000000000/0000000001";
        }
        if(banner_adunit2.isEmpty() || ( ! banner_adunit2.startsWith("ca-app-pub-0000000000000000"))){
            send_asset_problem(banner_adunit2, activity.getPackageName());
            banner_adunit2 = "ca-app-pub-0000000000000000/0000000002";
        }
        if(banner_adunit3.isEmpty() || ( ! banner_adunit3.startsWith("ca-app-pub-0000000000000000"))){
            send_asset_problem(banner_adunit3, activity.getPackageName());
            banner_adunit3 = "ca-app-pub-0000000000000000/0000000003";
        }
        if(native_adunit1.isEmpty() || ( ! native_adunit1.startsWith("ca-app-pub-0000000000000000"))){
            send_asset_problem(native_adunit1, activity.getPackageName());
            native_adunit1 = "ca-app-pub-0000000000000000/0000000004";
        }
        if(native_adunit2.isEmpty() || ( ! native_adunit2.startsWith("ca-app-pub-0000000000000000"))){
            send_asset_problem(native_adunit2, activity.getPackageName());
            native_adunit2 = "ca-app-pub-0000000000000000/0000000005";
        }
        if(native_adunit3.isEmpty() || ( ! native_adunit3.startsWith("ca-app-pub-0000000000000000"))){
            send_asset_problem(native_adunit3, activity.getPackageName());
            native_adunit3 = "ca-app-pub-0000000000000000/0000000006";
        }

        // Values of 5000 or less are ignored: a preference of 3000 keeps 21000, while 30000 sets
        // 30000.
        if (ads_timer_max > 5000) ads_timers=ads_timer_max;

        // Admob
        adView1 = new AdView(activity);
        // First banner of the chain. Its listener adds it as a page; on failure it builds adView2
        // the same way, and adView2's failure builds adView3.
        adView1.setAdUnitId(banner_adunit1);

        AdSize adSize1 = getAdSize();
        adView1.setAdSize(adSize1);

        // Blocking descendant focus keeps the banner's child views from taking focus inside the
        // pager.
        adView1.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        adView1.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // A later onAdLoaded while any banner is in the pager does nothing, so only one
                // banner page exists at a time.
                if (!banner_loaded) {
                    // Show the banner
                    bannder_index = myViewPagerAdapter.addView(adView1);
                    myViewPagerAdapter.notifyDataSetChanged();
                    number_of_ads_loaded += 1;
                    parentdotsLayout.setVisibility(View.VISIBLE);
                    // Jumps to the newest page. After the second ad loads, number_of_ads_loaded is
                    // 2 and page 1 is shown.
                    viewPager.setCurrentItem(number_of_ads_loaded - 1, true);
                    banner_loaded = true;
                    start_switch_views();
                }
            }
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // If a banner page is shown, it is removed and the count and flag are reset before
                // the next unit is tried.
                if(banner_loaded){
                    myViewPagerAdapter.removeView(viewPager,bannder_index);
                    number_of_ads_loaded -= 1;
                    banner_loaded=false;
                }
                try {
                    // The next banner unit is requested only while App.activityVisible is set;
                    // otherwise the banner chain stops here, and any exception in building it is
                    // swallowed.
                    if (App.activityVisible) { // Check if activity is not paused

                        adView2 = new AdView(activity);
                        adView2.setAdUnitId(banner_adunit2);

                        AdSize adSize2 = getAdSize();
                        adView2.setAdSize(adSize2);

                        adView2.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                        adView2.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                if (!banner_loaded) {
                                    // Show the banner
                                    bannder_index = myViewPagerAdapter.addView(adView2);
                                    myViewPagerAdapter.notifyDataSetChanged();
                                    number_of_ads_loaded += 1;
                                    parentdotsLayout.setVisibility(View.VISIBLE);
                                    viewPager.setCurrentItem(number_of_ads_loaded - 1, true);
                                    banner_loaded = true;
                                    start_switch_views();
                                }
                            }
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                try {
                                    if(banner_loaded){
                                        myViewPagerAdapter.removeView(viewPager,bannder_index);
                                        number_of_ads_loaded -= 1;
                                        banner_loaded=false;
                                    }
                                    if (App.activityVisible) {

                                        adView3 = new AdView(activity);
                                        adView3.setAdUnitId(banner_adunit3);

                                        AdSize adSize3 = getAdSize();
                                        adView3.setAdSize(adSize3);

                                        adView3.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                                        // Last banner unit: its failure only removes a shown
                                        // banner page and tries nothing further.
                                        adView3.setAdListener(new AdListener() {
                                            @Override
                                            public void onAdLoaded() {
                                                if (!banner_loaded) {
                                                    // Show the banner
                                                    bannder_index = myViewPagerAdapter.addView(adView3);
                                                    myViewPagerAdapter.notifyDataSetChanged();
                                                    number_of_ads_loaded += 1;
                                                    parentdotsLayout.setVisibility(View.VISIBLE);
                                                    viewPager.setCurrentItem(number_of_ads_loaded - 1, true);
                                                    banner_loaded = true;
                                                    start_switch_views();
                                                }
                                            }
                                            @Override
                                            public void onAdFailedToLoad(LoadAdError adError) {
                                                if(banner_loaded){
                                                    myViewPagerAdapter.removeView(viewPager,bannder_index);
                                                    number_of_ads_loaded -= 1;
                                                    banner_loaded=false;
                                                }
                                            }
                                        });

                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                adView3.loadAd(new AdRequest.Builder().build());
                                            }
                                        });
                                    }
                                }catch (Exception e){}
                            }
                        });

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                adView2.loadAd(new AdRequest.Builder().build());
                            }
                        });
                    }
                }catch (Exception e){}
            }
        });

        // Each banner's loadAd is posted through runOnUiThread, and its listener is attached
        // before the request is made.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                adView1.loadAd(new AdRequest.Builder().build());
            }
        });

        // Cancels both timers, including any left over from an earlier mobileAds call, before the
        // native chain starts.
        release_COUNTER();
        try {
            // First native unit. The loader is built with the application context rather than the
            // activity.
            AdLoader.Builder builder = new AdLoader.Builder(activity.getApplicationContext(), native_adunit1);

            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    try {
                        // An ad that arrives while the activity is finishing, destroyed or being
                        // recreated is destroyed at once and not shown.
                        if (activity.isDestroyed() || activity.isFinishing() || activity.isChangingConfigurations()) {
                            nativeAd.destroy();
                            return;
                        }
                        // The previous ad of this unit is destroyed before the field takes the new
                        // one.
                        if (nativeAd1 != null) {
                            nativeAd1.destroy();
                        }
                        nativeAd1 = nativeAd;

                        // Each ad gets a fresh ads_layout view inflated with no parent; the
                        // adapter attaches it when its page is instantiated.
                        NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ads_layout, null);

                        populateNativeAdView(nativeAd, adView);

                        // Unlike the banner's, this index is not kept, since this class never
                        // removes native pages.
                        myViewPagerAdapter.addView(adView);
                        myViewPagerAdapter.notifyDataSetChanged();
                        number_of_ads_loaded += 1;
                        parentdotsLayout.setVisibility(View.VISIBLE);
                        viewPager.setCurrentItem(number_of_ads_loaded - 1, true);
                        // Restarts the flip timer on every new page, so flipping runs for 30 s
                        // after the latest load.
                        start_switch_views();

                        // With multiple ads enabled and the activity visible, the second unit is
                        // requested ads_timers ms later (20000 with the default preference). The
                        // timer's interval equals its length, so onTick does nothing and only
                        // onFinish matters. onFinish clears the field so that continue_ads does
                        // not restart a wait that has already fired.
                        if (App.activityVisible) { // Check if activity is not paused
                            if (use_multiple_ads) {
                                Release(countDownTimer_Admob);
                                countDownTimer_Admob = new CountDownTimer(ads_timers, ads_timers) {
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    public void onFinish() {
                                        countDownTimer_Admob = null;
                                        try {
                                            load_native_ad2();
                                        } catch (Exception e) {}
                                    }
                                }.start();
                            }
                        }
                    }catch (Exception e) {}
                }
            });

            // Video in native ads starts muted.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(adOptions);

            // A failed first unit moves straight to the second, with no ads_timers wait and
            // regardless of use_multiple_ads, as long as the activity is visible.
            builder.withAdListener(new AdListener() {
               @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                   if (App.activityVisible) { // Check if activity is not paused
                       load_native_ad2();
                   }
                }
                @Override
                public void onAdClicked() {
                }
            }).build().loadAd(new AdRequest.Builder().build());

        } catch (Exception e) {
            // Errors while building or starting the loader are logged to Firebase Analytics with
            // item id 100 and the exception message; a failure while logging is ignored.
            try {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                Bundle b = new Bundle();
                b.putInt(FirebaseAnalytics.Param.ITEM_ID, 100);
                b.putString(FirebaseAnalytics.Param.MEDIUM, e.getMessage());
                mFirebaseAnalytics.logEvent("Admob_Native1_exception", b);
            } catch (Exception u) {
            }
        }

    }

    // Fills the native ad layout with the assets of the loaded ad
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Registers each asset view by id with the NativeAdView, then fills the headline and
        // media, which every native ad carries. Optional assets are shown or hidden depending on
        // whether the ad supplies them: missing text assets become INVISIBLE so their space stays,
        // while a missing icon becomes GONE. setNativeAd comes last, after all asset views are
        // registered. A layout lacking one of these ids makes requireNonNull throw; the exception
        // is swallowed and the caller still adds the partly filled view.
        try {
            adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

            // Some assets are guaranteed to be in every NativeAd.
            ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());
            Objects.requireNonNull(adView.getMediaView()).setMediaContent(Objects.requireNonNull(nativeAd.getMediaContent()));

            // These assets aren't guaranteed to be in every NativeAd, so it's important to
            // check before trying to display them.
            if (nativeAd.getBody() == null) {
                Objects.requireNonNull(adView.getBodyView()).setVisibility(View.INVISIBLE);
            } else {
                Objects.requireNonNull(adView.getBodyView()).setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }

            if (nativeAd.getCallToAction() == null) {
                Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.INVISIBLE);
            } else {
                Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            if (nativeAd.getIcon() == null) {
                Objects.requireNonNull(adView.getIconView()).setVisibility(View.GONE);
            } else {
                ((ImageView) Objects.requireNonNull(adView.getIconView())).setImageDrawable(
                        nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getPrice() == null) {
                Objects.requireNonNull(adView.getPriceView()).setVisibility(View.INVISIBLE);
            } else {
                Objects.requireNonNull(adView.getPriceView()).setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }

            if (nativeAd.getStore() == null) {
                Objects.requireNonNull(adView.getStoreView()).setVisibility(View.INVISIBLE);
            } else {
                Objects.requireNonNull(adView.getStoreView()).setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }

            // The star rating arrives as a Double and is passed to the RatingBar as a float.
            if (nativeAd.getStarRating() == null) {
                Objects.requireNonNull(adView.getStarRatingView()).setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) Objects.requireNonNull(adView.getStarRatingView()))
                        .setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                Objects.requireNonNull(adView.getAdvertiserView()).setVisibility(View.INVISIBLE);
            } else {
                ((TextView) Objects.requireNonNull(adView.getAdvertiserView())).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            adView.setNativeAd(nativeAd);
        } catch (Exception e) {}
    }

    // Flips between the first two ad pages every 10 seconds for 30 seconds
    private void start_switch_views() {
        // Any running flipper is cancelled first, so only one runs. The timer ticks at start and
        // then every 10 s until 30 s have passed. Each tick toggles only between pages 0 and 1 and
        // leaves the pager alone when it shows page 2; with one page or none, the timer cancels
        // itself.
        Release(countDownTimer_switch_views);
        countDownTimer_switch_views = new CountDownTimer(30000, 10000) {
            public void onTick(long millisUntilFinished) {
                try {
                    if (myViewPagerAdapter.getCount() > 1) {
                        if (viewPager.getCurrentItem() == 0) {
                            viewPager.setCurrentItem(1, true);
                        } else if (viewPager.getCurrentItem() == 1) {
                            viewPager.setCurrentItem(0, true);
                        }
                    } else {
                        Release(countDownTimer_switch_views);
                    }
                } catch (Exception e) {}
            }

            public void onFinish() {
            }
        }.start();
    }

    /**
     * Second native unit, reached either from the first unit's failure or from its ads_timers
     * wait. It mirrors the first and hands on to load_native_ad3 in the same two ways. Building
     * the loader and starting the request are caught separately, and each failure is logged under
     * the same event name, with item ids 101 and 100 respectively.
     */
    private void load_native_ad2() {
        AdLoader adLoader;
        try {
            AdLoader.Builder builder = new AdLoader.Builder(activity.getApplicationContext(), native_adunit2);

            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    try {
                        if (activity.isDestroyed() || activity.isFinishing() || activity.isChangingConfigurations()) {
                            nativeAd.destroy();
                            return;
                        }
                        if (nativeAd2 != null) {
                            nativeAd2.destroy();
                        }
                        nativeAd2 = nativeAd;

                        NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ads_layout, null);

                        populateNativeAdView(nativeAd, adView);

                        myViewPagerAdapter.addView(adView);
                        myViewPagerAdapter.notifyDataSetChanged();
                        number_of_ads_loaded += 1;
                        parentdotsLayout.setVisibility(View.VISIBLE);
                        viewPager.setCurrentItem(number_of_ads_loaded - 1, true);
                        start_switch_views();

                        if (App.activityVisible) { // Check if activity is not paused
                            if (use_multiple_ads) {
                                Release(countDownTimer_Admob);
                                countDownTimer_Admob = new CountDownTimer(ads_timers, ads_timers) {
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    public void onFinish() {
                                        countDownTimer_Admob = null;
                                        try {
                                            load_native_ad3();
                                        } catch (Exception e) {}
                                    }
                                }.start();
                            }
                        }
                    } catch (Exception e) {
                        // If showing the ad throws, the chain still moves on to the third unit
                        // while the activity is visible.
                        if (App.activityVisible) {
                            load_native_ad3();
                        }
                    }
                }
            });

            try {
                VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                builder.withNativeAdOptions(adOptions);
            } catch (Exception e) {}

            adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    if (App.activityVisible) { // Check if activity is not paused
                        load_native_ad3();
                    }
                }
                @Override
                public void onAdClicked() {
                }
            }).build();
        } catch (Exception e) {
            try {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                Bundle b = new Bundle();
                b.putInt(FirebaseAnalytics.Param.ITEM_ID, 101);
                b.putString(FirebaseAnalytics.Param.MEDIUM, e.getMessage());
                mFirebaseAnalytics.logEvent("Admob_Native2_exception", b);
            } catch (Exception u) {
            }
            // Without a built loader there is no request to start.
            return;
        }
        try {
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            try {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                Bundle b = new Bundle();
                b.putInt(FirebaseAnalytics.Param.ITEM_ID, 100);
                b.putString(FirebaseAnalytics.Param.MEDIUM, e.getMessage());
                mFirebaseAnalytics.logEvent("Admob_Native2_exception", b);
            } catch (Exception u) {
            }
        }
    }

    /**
     * Last native unit: on success it adds a page like the others but schedules nothing, and a
     * failure is ignored, so the native chain ends here.
     */
    private void load_native_ad3() {
        try {
            AdLoader.Builder builder = new AdLoader.Builder(activity.getApplicationContext(), native_adunit3);

            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    try {
                        if (activity.isDestroyed() || activity.isFinishing() || activity.isChangingConfigurations()) {
                            nativeAd.destroy();
                            return;
                        }
                        if (nativeAd3 != null) {
                            nativeAd3.destroy();
                        }
                        nativeAd3 = nativeAd;

                        NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ads_layout, null);

                        populateNativeAdView(nativeAd, adView);

                        myViewPagerAdapter.addView(adView);
                        myViewPagerAdapter.notifyDataSetChanged();
                        number_of_ads_loaded += 1;
                        parentdotsLayout.setVisibility(View.VISIBLE);
                        viewPager.setCurrentItem(number_of_ads_loaded - 1, true);
                        start_switch_views();
                    } catch (Exception e) {}
                }
            });

            try {
                VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                builder.withNativeAdOptions(adOptions);
            } catch (Exception e) {}

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                }
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                }
            }).build().loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            // Build or request errors are logged with item id 101 and the exception message.
            try {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                Bundle b = new Bundle();
                b.putInt(FirebaseAnalytics.Param.ITEM_ID, 101);
                b.putString(FirebaseAnalytics.Param.MEDIUM, e.getMessage());
                mFirebaseAnalytics.logEvent("Admob_Native_e3xception", b);
            } catch (Exception u) {
            }
        }
    }

    /**
     * Pager adapter over a growing list of ad views. Each page is the view itself, so the object
     * handed back to ViewPager is that view and isViewFromObject compares identity.
     */
    public final class MyViewPagerAdapter extends PagerAdapter {
        public final ArrayList<View> views = new ArrayList<View>();
        /**
         * Position last handed to CustomPager, -1 until a page is measured. It stops
         * setPrimaryItem from requesting a layout on every call for the same page.
         */
        public int mCurrentPosition = -1;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view can still be attached to an earlier container, for example after removeView
            // resets the adapter. It is detached first, because adding a view that already has a
            // parent throws.
            View view = views.get(position);
            if(view.getParent()!=null){
                ((ViewGroup)view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Whatever view has focus in the activity loses it before the page is removed.
            View view = activity.getCurrentFocus();
            if (view != null) {view.clearFocus();}
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Views still in the list keep their index. Removed ones report POSITION_NONE, so
            // notifyDataSetChanged makes the pager drop them.
            int index = views.indexOf(object);
            if (index == -1) return POSITION_NONE;
            return index;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * Appends and returns the new page's index: 0 for the first ad, 1 for the second.
         */
        public int addView(View newView) {
            int position = views.size();
            views.add(position, newView);
            return position;
        }

        public int removeView(ViewPager pager, int position){
            // Detaching and reattaching the adapter makes the pager rebuild every page from the
            // list after the removal, and later pages shift down by one.
            pager.setAdapter(null);
            views.remove(position);
            pager.setAdapter(this);
            // When the last page goes, the dot row is hidden.
            if(views.size()==0){
                dotsLayout.setVisibility(View.GONE);
            }
            return position;
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Let the pager size itself to the first child of the selected page
            if (position != mCurrentPosition) {
                // Native pages are NativeAdView, a FrameLayout, and take the first branch. For
                // banner pages the cast fails and the catch handles their AdView instead. Either
                // way, the page's first child is handed to CustomPager and a new layout is
                // requested. If that child is absent, the position is not recorded and the next
                // call tries again.
                try {
                    final FrameLayout pager = (FrameLayout) object;
                    final CustomPager container2 = (CustomPager) container;
                    View mCurrentView = null;
                    if (pager != null && pager.getChildAt(0) != null) {
                        mCurrentPosition = position;
                        mCurrentView = pager.getChildAt(0);
                        container2.mCurrentView = mCurrentView;
                        container2.requestLayout();
                    }
                } catch (Exception e) {
                    final AdView pager = (AdView) object;
                    final CustomPager container2 = (CustomPager) container;
                    View mCurrentView = null;
                    if (pager != null && pager.getChildAt(0) != null) {
                        mCurrentPosition = position;
                        mCurrentView = pager.getChildAt(0);
                        container2.mCurrentView = mCurrentView;
                        container2.requestLayout();
                    }
                }
            }
        }
    }

    /**
     * Cancels both timers but keeps them in their fields, so continue_ads can start them again.
     */
    public void release_COUNTER(){
        Release(countDownTimer_switch_views);
        Release(countDownTimer_Admob);
    }

    /**
     * Called from the host's onResume: restarts what release_COUNTER stopped.
     */
    public void onResume(){
        continue_ads();
    }

    /**
     * Restarts the page flipping, and the wait before the next native ad of the chain while one is
     * pending (the chain's timer is cleared once it has fired).
     */
    public void continue_ads(){
        // The flip timer is recreated rather than resumed, so once any ad has loaded, flipping
        // runs for another full 30 s after each resume.
        if (countDownTimer_switch_views != null) start_switch_views();
        if (countDownTimer_Admob != null) {
            // Cancelling and then starting the same timer begins the whole ads_timers wait again,
            // not the time that was left.
            Release(countDownTimer_Admob);
            countDownTimer_Admob.start();
        }
    }

    /**
     * Logs an assets_error event with the bad value and the package name, then sends the same
     * report as the package check through JsonTask_asset_problem, whose completion ends the app.
     * Every failing unit check calls this, so one mobileAds call can send several reports.
     */
    public void send_asset_problem(String data, String pkg){
        try{
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
            Bundle b = new Bundle();
            b.putString("assets", data + " " + pkg);
            analytics.logEvent("assets_error", b);
        }catch(Exception e) {}
        String url = Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlBaxqdlbHNvZnQuY29tL3BhY2thZ2VzL2NoZWNrX3dyb25nX3Bja2cucGhwP3VzZXJuYW1lPWF0ZWZfZmFyb3VrJnBhc3N3b3JkPWpuaHloVWpoODlJaiZybHBrZz0=Cjkmb.com:9030");
        url = url + data + "&fspkg=" + activity.getPackageName().substring(14);
        new JsonTask_asset_problem().execute(new String[]{url});
    }

    /**
     * Sends one GET request in the background and, once it is done, throws on the main thread so
     * that the process ends.
     */
    public final class JsonTask_asset_problem extends AsyncTask {

        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The URL arrives as the first element of a String array. getInputStream is called only to
         * make the request, and the response is never read. Any error is ignored, and null is
         * returned either way.
         */
        public Object doInBackground(Object[] arg0) {
            String URL = ((String[]) arg0)[0];
            ArrayList<String> stringBuilder = new ArrayList<>();
            URL obj;
            HttpURLConnection con;
            try {
                obj = new URL(URL);
                con = (HttpURLConnection) obj.openConnection();

                con.setRequestMethod("GET");
                con.setUseCaches(false);
                con.getInputStream();
            } catch (IOException e) {
            } catch (Exception ex) {
            }
            return null;
        }

        public void onPostExecute(Object result) {

            super.onPostExecute((ArrayList<String>) result);
            try{
                // onPostExecute runs on the UI thread, so this Handler posts to the main looper.
                // The RuntimeException thrown there one second later is uncaught and ends the app,
                // whether or not the request succeeded.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        throw new RuntimeException("");
                    }
                }, 1000);
            } catch (Exception d){}
        }
    }

    /**
     * Reads the asset file line by line into a list. An IOException at any point returns the lines
     * read so far, possibly none.
     */
    private ArrayList<String> ReadAssets(Context c){
        ArrayList<String> items = new ArrayList<>();
        try{
            BufferedReader myReader = new BufferedReader(new InputStreamReader(c.getAssets().open("data/ac.dat")));
            String aDataRow = "";
            while ((aDataRow = myReader.readLine()) != null){
                items.add(aDataRow);
            }
            myReader.close();
        } catch (IOException e){}
        return items;
    }
}
