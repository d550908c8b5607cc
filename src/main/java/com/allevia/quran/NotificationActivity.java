/*
 * Displays a pushed message opened from a notification. It applies the Arabic or system locale,
 * shows the title and message from the intent extras, and in the background downloads the optional
 * image and, on request, a translation. The translation buttons pass a language code to translate,
 * which starts JsonTask_translate. That task hides the message behind a loading animation until
 * the response's "result" text replaces it. Back navigation and the header back view start
 * MainActivity when this activity is alone in its task. ClassAds is created in onCreate and called
 * again at pause, resume and destroy.
 */
package com.allevia.quran;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.allevia.hwarch.R;
import com.allevia.quran.reading.activity.PreferenceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Shows a notification's title, message and optional image. Without extras it closes, and starts
 * MainActivity first if nothing else is in the task.
 */
public class NotificationActivity extends Activity {

    /**
     * Only img_url has an initializer; title and message start null, and onCreate replaces all
     * three from the extras.
     */
    public String title,message,img_url = "";
    public TextView hadith_title,hadith_message;
    public ImageView hadith_image;
    /**
     * Loading animation shown in place of the message while a translation request runs.
     */
    public LottieAnimationView hadith_googl_translate;

    @Override
    public void onBackPressed() {
        // isTaskRoot is true when the notification opened this activity in a task of its own, and
        // starting MainActivity then gives the user a screen to return to.
        if (isTaskRoot()) {
            // code for returning to your launcher activity.
            Intent restartintent = new Intent(getApplicationContext(), MainActivity.class);
            restartintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(restartintent);
        }
        finish();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        //Set locale
        Locale locale=null;
        // The Arabic preference selects "ar"; otherwise the device's system locale is used rather
        // than the app's current configuration.
        String appLocale = PreferenceUtil.getArabicPref(this) ? "ar" : null;
        if ("ar".equals(appLocale))
        {
            locale = new Locale("ar");
        }
        else
        {
            locale =Resources.getSystem().getConfiguration().locale;
        }
        // Applied to both this activity and the application context before super.onCreate and
        // setContentView, so the layout inflates with the chosen locale's resources.
        updateLocale(this,locale);
        Context actcontext = getApplicationContext();
        if (this != actcontext) {
            updateLocale(actcontext, locale);
        }
        //End all about locale

        super.onCreate(savedInstanceState);
        setContentView(R.layout.hadith);
        // Created on every onCreate, including the no-extras path that finishes at once; onDestroy
        // releases it in both cases.
        classAds = new ClassAds();
        classAds.mobileAds(this);

        // Extract the Persistence values
        Bundle bundle = this.getIntent().getExtras();
        // Extras are present when a notification opened the activity. Without them the activity
        // closes, first starting MainActivity if it is the task root.
        if (bundle!=null) {
            title=bundle.getString("title");
            message=bundle.getString("message");
            img_url=bundle.getString("img_url");

            hadith_title=findViewById(R.id.hadith_title);
            hadith_message=findViewById(R.id.hadith_message);
            ImageView hadith_back=findViewById(R.id.hadith_back);
            hadith_image=findViewById(R.id.hadith_image);
            Button hadith_share=findViewById(R.id.hadith_share);
            Button hadith_translate_en=findViewById(R.id.hadith_translate_en);
            Button hadith_translate_fr=findViewById(R.id.hadith_translate_fr);
            Button hadith_translate_es=findViewById(R.id.hadith_translate_es);
            Button hadith_translate_ru=findViewById(R.id.hadith_translate_ru);
            Button hadith_translate_ur=findViewById(R.id.hadith_translate_ur);
            Button hadith_translate_ind=findViewById(R.id.hadith_translate_ind);
            hadith_googl_translate=findViewById(R.id.hadith_googl_translate);

            // Initialize back button and do some operations
            hadith_back.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    if (isTaskRoot()) {
                        // Code for restarting app
                        Intent restartintent = new Intent(getApplicationContext(), MainActivity.class);
                        restartintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(restartintent);
                    }
                    finish();
                    return false;
                }
            });
            
            // Shares the title and message joined by a newline, with the title also set as the
            // subject.
            hadith_share.setOnClickListener(v -> {
                //Compose header string for Share Message
                String sharemess=title +"\n" + message;
                onshare_message_only(NotificationActivity.this,sharemess,title);
            });
            
            // Every button translates the original message field, not the text currently on
            // screen, so switching languages does not chain translations.
            hadith_translate_en.setOnClickListener(v -> translate("en"));
            
            hadith_translate_fr.setOnClickListener(v -> translate("fr"));

            hadith_translate_es.setOnClickListener(v -> translate("es"));
            
            hadith_translate_ru.setOnClickListener(v -> translate("ru"));
            
            hadith_translate_ur.setOnClickListener(v -> translate("ur"));
            
            hadith_translate_ind.setOnClickListener(v -> translate("id"));

            hadith_title.setText(title);
            hadith_message.setText(message);

            // Skipped for a null or empty URL, which is the case for notification-payload
            // messages.
            if (img_url!=null && !img_url.isEmpty()) {
                load_picture task = new load_picture();
                task.execute();
            }
        }  else {
            if (isTaskRoot()) {
                Context appContext = getApplicationContext();
                Intent i = new Intent(appContext, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            finish();
        }



    }
    
    
    //Method to change app's locale if already not default
    public void updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Both the locale field and setLocale are set, then updateConfiguration pushes the change
        // into the Resources object.
        configuration.locale = locale;
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Reads the outer img_url rather than the execute arguments, downloads off the main thread,
     * and returns null on an IOException or on data that does not decode.
     */
    public class load_picture extends AsyncTask<String, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap pictureurl=null;
            try
            {
                if (img_url!=null)
                {
                    URL url = new URL(img_url);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // The same 75-second connect and read timeouts as the download in the
                    // messaging service.
                    connection.setConnectTimeout(75000);
                    connection.setReadTimeout(75000);
                    connection.setDoInput(true);
                    connection.connect();
                    try (InputStream input = connection.getInputStream()) {
                        pictureurl=BitmapFactory.decodeStream(input);
                    } finally {
                        connection.disconnect();
                    }
                }
            } catch (IOException ignored) {}
            return pictureurl;
        }
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap!=null) {
                try {
                    //Set image dimension depending on device and its screen size
                    RelativeLayout hadith_layout=findViewById(R.id.header_layout);
                    // Posting to the header layout defers sizing until it has been laid out, so
                    // getWidth and getHeight return measured sizes.
                    hadith_layout.post(new Runnable() {
                        @Override
                        public void run() {
                            int hadith_layout_width= hadith_layout.getWidth();
                            int hadith_layout_height= hadith_layout.getHeight();
                            // The image takes 90% of the header's width and 75% of its height,
                            // rounded down by integer division; e.g. a 1080×600 header gives
                            // 972×450.
                            int imgwidth = hadith_layout_width * 90 / 100;
                            int imghigh = hadith_layout_height * 75 / 100;
                            LinearLayout.LayoutParams lp;
                            lp = new LinearLayout.LayoutParams(imgwidth, imghigh);
                            hadith_image.setLayoutParams(lp);
                            hadith_image.setImageBitmap(bitmap);
                            hadith_image.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception ignored) { }

            }
        }

    }
    
    /**
     * NEW_TASK on both the send intent and the chooser lets this be started from any Context
     * passed in, not only from an activity.
     */
    public void onshare_message_only(Context context, String message,String title) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        Intent intent=Intent.createChooser(shareIntent, context.getString(R.string.app_name));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    // Translates the pushed message into target through the same service as HadithToday's buttons.
    public void translate(String target) {
        try {
            // The request URL comes from HadithToday.translate_url with the current message and
            // the target code. Any exception while building it or starting the task is ignored,
            // and the text stays unchanged.
            new JsonTask_translate().execute(HadithToday.translate_url(message, target));
        } catch (Exception ignored) { }
    }

    public class JsonTask_translate extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The message is hidden while the request runs, and onPostExecute shows it again
            // whatever the outcome.
            hadith_googl_translate.setVisibility(View.VISIBLE);
            hadith_message.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(strings[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setUseCaches(false);
                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                // Every line, the last one included, gets a trailing newline, which JSON parsing
                // ignores.
                while ((line=reader.readLine()) != null) {
                    buffer.append(line+"\n");
                }
                return buffer.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) connection.disconnect();
                try { if (reader != null) reader.close(); } catch (IOException e) { e.printStackTrace(); }
            }
            // Reached only after a caught exception, so onPostExecute then receives null.
            return null;
        }

        //Shows the "result" field of the returned JSON, or a notice if it is too short.
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Visibility is restored before parsing, so a failed request still brings the original
            // message back.
            hadith_googl_translate.setVisibility(View.GONE);
            hadith_message.setVisibility(View.VISIBLE);

            JSONObject json = null;
            String translate_mess=null;
            try {
                // A null or non-JSON result, or one without a "result" key, throws here and is
                // ignored, leaving the original message on screen.
                json = new JSONObject(result);
                translate_mess=json.getString("result");
                // A translation shorter than 10 characters, e.g. the 2-character "ok", is replaced
                // by the translation_problem string.
                if (translate_mess.length()<10) {translate_mess=getString(R.string.translation_problem);}
                hadith_message.setText(translate_mess);
            } catch (Exception ignored) { }

        }
    }


    public ClassAds classAds;

    @Override
    public void onDestroy() {
        // Release ads
        try {
            if (classAds!=null) {classAds.release_ads();}
            // Cleared after release, so the null checks in onPause and onResume skip any later
            // call.
            classAds=null;
        } catch (Exception ignored) { }

        super.onDestroy();
        // Asks the VM for a garbage collection once the activity is torn down; the VM may ignore
        // the request.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        // Release the ads counter
        if (classAds!=null) {classAds.release_COUNTER();}
        super.onPause();
    }

    @Override
    public void onResume() {
        // Sets the shared App.activityVisible flag on each resume.
        App.activityVisible = true;
        super.onResume();
        // now load the ad again
        if (classAds!=null) {classAds.continue_ads();}
    }
}
