/*
 * Activity for writing a feedback message. It applies an Arabic or system locale before inflating
 * its layout and fixes the orientation. On Send, it appends the app version, SDK level and device
 * name, opens an email chooser, and finishes. SendOrShareClickListener repeats that send logic for
 * an Email when classId is 0. For any other id, it shares the stringExtra of a TextActivity as
 * plain text.
 */
package com.allevia.quran;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.allevia.hwarch.R;
import com.allevia.quran.reading.TextActivity;
import com.allevia.quran.reading.activity.PreferenceUtil;

import java.util.Locale;
import java.util.Objects;

import me.drakeet.support.toast.ToastCompat;

public class Email extends Activity {

    public String TO, SUBJECT, MESSAGE;

    public EditText edittextMessage;
    public Intent intent;

    /**
     * null or empty input gives "". Only the first character is raised, so "maker" becomes "Maker"
     * and "Maker X" is returned unchanged.
     */
    public final String capitalize(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }

        char first = text.charAt(0);
        if (Character.isUpperCase(first)) {
            return text;
        } else {
            return Character.toUpperCase(first) + text.substring(1);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Locale myLocale;
        // The locale is applied before super.onCreate and setContentView, so the inflated layout
        // and getString use it. The application context gets it too.
        if (PreferenceUtil.getArabicPref(this)) {
            myLocale = new Locale("ar");
        } else {
            myLocale = Resources.getSystem().getConfiguration().locale;
        }
        updateLocale(this, myLocale);
        Context applicationContext = this.getApplicationContext();
        if (this != applicationContext) {
            updateLocale(applicationContext, myLocale);
        }
        super.onCreate(savedInstanceState);
        try {
            // Exactly API 26 leaves the orientation unspecified; every other version is locked to
            // portrait. Errors while setting it are ignored.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception ignored) {

        }
        setContentView(R.layout.activity_form_text_area);
        edittextMessage = findViewById(R.id.editText3);
        Button send = findViewById(R.id.button);
        send.setOnClickListener(v -> {
            TO = "info@support.example";
            SUBJECT = getString(R.string.app_name);
            // An empty message shows a toast and keeps the activity open. Whitespace-only text is
            // not empty and is sent.
            if (edittextMessage.getText().toString().isEmpty()) {
                String text = getString(R.string.email_message);
                try {
                    ToastCompat.makeText(Email.this, text, Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {

                }
            } else {
                try {
                    PackageInfo pi = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                    MESSAGE = edittextMessage.getText().toString() + "\n\nVersion: " + pi.versionName + "\n OS: " + Build.VERSION.SDK_INT + "\n";
                    String manufacturer = Build.MANUFACTURER;
                    String model = Build.MODEL;
                    // The maker is dropped when the model already starts with it, ignoring case.
                    // Maker "maker" with model "maker M1" gives "Maker M1", and with model "Z2"
                    // gives "Maker Z2".
                    if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
                        MESSAGE = MESSAGE + capitalize(model);
                    } else {
                        MESSAGE = MESSAGE + capitalize(manufacturer) + " " + model;
                    }

                } catch (Exception e) {
                    // If the package lookup fails, the version is written as -1 and the device
                    // line is left out.
                    MESSAGE = edittextMessage.getText().toString() + "\n\nVersion: -1" + "\n OS: " + Build.VERSION.SDK_INT;
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{TO});
                intent.putExtra(Intent.EXTRA_SUBJECT, SUBJECT);
                intent.putExtra(Intent.EXTRA_TEXT, MESSAGE);
                // The message/rfc822 type is what lets email apps match this send intent in the
                // chooser.
                intent.setType("message/rfc822");
                startActivity(Intent.createChooser(intent, getString(R.string.select_email)));
                // The activity is closed right after the chooser starts, so returning from the
                // email app does not land on this form.
                finish();
            }
        });

    }

    public final void updateLocale(Context context, Locale myLocale) {
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        // The layout direction is set together with the locale, so Arabic screens lay out right to
        // left.
        conf.locale = myLocale;
        conf.setLayoutDirection(myLocale);
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    /**
     * Click listener whose behaviour is picked by classId. activity holds the activity it acts on.
     */
    public static final class SendOrShareClickListener implements View.OnClickListener {
        public final int classId;
        public final Activity activity;

        public SendOrShareClickListener(Activity activity, int classId) {
            this.classId = classId;
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            // Id 0 casts activity to Email, and any other id casts it to TextActivity. A mismatched
            // pair throws ClassCastException.
            switch (this.classId) {
                case 0:
                    Email email = (Email) activity;
                    email.TO = "info@support.example";
                    // Mirrors the send handler built in onCreate, but writes its results into the
                    // given Email's fields.
                    email.SUBJECT = email.getString(R.string.app_name);
                    if (email.edittextMessage.getText().toString().isEmpty()) {
                        String text = email.getString(R.string.email_message);
                        try {
                            ToastCompat.makeText(email, text, Toast.LENGTH_SHORT).show();
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    } else {
                        try {
                            PackageInfo packageInfo = email.getPackageManager().getPackageInfo(email.getApplicationContext().getPackageName(), 0);
                            StringBuilder sb = new StringBuilder();
                            sb.append(email.edittextMessage.getText().toString());
                            sb.append("\n\nVersion: ");
                            sb.append(packageInfo.versionName);
                            sb.append("\n OS: ");
                            sb.append(Build.VERSION.SDK_INT);
                            sb.append("\n");
                            String manufacturer = Build.MANUFACTURER;
                            String model = Build.MODEL;
                            if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
                                sb.append(email.capitalize(model));
                            } else {
                                sb.append(email.capitalize(manufacturer));
                                sb.append(" ");
                                sb.append(model);
                            }
                            email.MESSAGE = sb.toString();
                        } catch (Exception e) {
                            StringBuilder fallback = new StringBuilder();
                            fallback.append(email.edittextMessage.getText().toString());
                            fallback.append("\n\nVersion: -1\n OS: ");
                            fallback.append(Build.VERSION.SDK_INT);
                            email.MESSAGE = fallback.toString();
                        }
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        email.intent = intent;
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email.TO});
                        email.intent.putExtra(Intent.EXTRA_SUBJECT, email.SUBJECT);
                        email.intent.putExtra(Intent.EXTRA_TEXT, email.MESSAGE);
                        email.intent.setType("message/rfc822");
                        email.startActivity(Intent.createChooser(email.intent, email.getString(R.string.select_email)));
                        email.finish();
                        // This return keeps the case from falling through into default, which
                        // would cast the Email to TextActivity.
                        return;
                    }
                default:
                    TextActivity textActivity = (TextActivity) activity;
                    // Throws NullPointerException before anything is shared if activity is null.
                    Objects.requireNonNull(textActivity);
                    Context context = view.getContext();
                    // The shared text is whatever the activity holds in stringExtra at the moment
                    // of the click.
                    String text = textActivity.stringExtra;
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    // The chooser is started from the clicked view's context, with a subject taken
                    // from the app name.
                    context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.txtShare)));
                    return;
            }
        }
    }
}
