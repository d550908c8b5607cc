/*
 * Static UI helpers: colouring the system bars with colorPrimaryDark and loading a picture into an
 * ImageView as a circle through Glide.
 */
package com.allevia.quran;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Window;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.allevia.hwarch.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;

public class Tools {

    /** Colours the status bar with the app's dark primary colour. */
    public static void setSystemBarColor(Activity act) {
        // Window.setStatusBarColor exists from API 21, so older devices keep their default bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = act.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(act, R.color.colorPrimaryDark));
        }
    }

    /** Colours the status bar and the navigation bar alike. */
    public static void applySystemBarColor(Activity act) {
        setSystemBarColor(act);
        // setNavigationBarColor has the same API 21 floor, so the check is repeated here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            act.getWindow().setNavigationBarColor(ContextCompat.getColor(act, R.color.colorPrimaryDark));
        }
    }

    /**
     * Loads a picture, from a local file path or a URL, into the view, cropped round. A missing
     * local file leaves the view as it is. localDir is the reciter's folder (unused when empty).
     */
    public static void displayImageRound(final Context ctx, final ImageView view, String imageUrlOrPath, String localDir) {
        // source is an Object because Glide's load receives either the string itself, for URLs, or
        // a File, for paths.
        Object source = imageUrlOrPath;
        // Any string starting with http, https included, is taken as a URL with no file check;
        // null enters this branch and returns at the next test.
        if (imageUrlOrPath == null || !imageUrlOrPath.startsWith("http")) {
            // Example: a path to a file that does not exist returns here without touching the
            // view.
            if (imageUrlOrPath == null || !new File(imageUrlOrPath).exists()) {
                return;
            }
            source = new File(imageUrlOrPath);
        }
        Glide.with(ctx).load(source).asBitmap().centerCrop().into(new BitmapImageViewTarget(view) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(ctx.getResources(), resource);
                round.setCircular(true);
                view.setImageDrawable(round);
            }
        });
    }
}
