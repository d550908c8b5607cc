package com.allevia.quran;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.allevia.hwarch.R;
import com.allevia.quran.reading.TextActivity;

import java.util.Objects;

import me.drakeet.support.toast.ToastCompat;

/**
 * Click listener whose behaviour is picked by $r8$classId. f$0 holds the activity it acts on.
 */
public final /* synthetic */ class Email$$ExternalSyntheticLambda0 implements View.OnClickListener {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Activity f$0;

    public /* synthetic */ Email$$ExternalSyntheticLambda0(Activity activity, int i) {
        this.$r8$classId = i;
        this.f$0 = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Id 0 casts f$0 to Email, and any other id casts it to TextActivity. A mismatched pair
        // throws ClassCastException.
        int i = this.$r8$classId;
        Activity activity = this.f$0;
        switch (i) {
            case 0:
                Email email = (Email) activity;
                email.TO = "info@support.example";
                email.SUBJECT = email.getString(R.string.app_name);
                // An empty message only shows a toast. Both return paths leave the activity open.
                if (email.edittextMessage.getText().toString().isEmpty()) {
                    String string = email.getString(R.string.email_message);
                    try {
                        ToastCompat.makeText(email, string, Toast.LENGTH_SHORT).show();
                        return;
                    } catch (Exception e) {
                        return;
                    }
                } else {
                    try {
                        PackageInfo packageInfo = email.getPackageManager().getPackageInfo(email.getApplicationContext().getPackageName(), 0);
                        // The body is the message, a blank line, "Version: <versionName>", " OS:
                        // <SDK_INT>", and then the device name on its own line.
                        StringBuilder sb = new StringBuilder();
                        sb.append(email.edittextMessage.getText().toString());
                        sb.append("\n\nVersion: ");
                        sb.append(packageInfo.versionName);
                        sb.append("\n OS: ");
                        sb.append(Build.VERSION.SDK_INT);
                        sb.append("\n");
                        String str = Build.MANUFACTURER;
                        String str2 = Build.MODEL;
                        // If the model already starts with the manufacturer (ignoring case), only
                        // the capitalised model is appended.
                        if (str2.toLowerCase().startsWith(str.toLowerCase())) {
                            sb.append(email.capitalize(str2));
                        } else {
                            sb.append(email.capitalize(str));
                            sb.append(" ");
                            sb.append(str2);
                        }
                        email.MESSAGE = sb.toString();
                    } catch (Exception e2) {
                        // The fallback body has no trailing newline and no device line.
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(email.edittextMessage.getText().toString());
                        sb2.append("\n\nVersion: -1\n OS: ");
                        sb2.append(Build.VERSION.SDK_INT);
                        email.MESSAGE = sb2.toString();
                    }
                    // The intent is stored in email.intent before its extras are set, so the Email
                    // activity holds the same object.
                    Intent intent = new Intent("android.intent.action.SEND");
                    email.intent = intent;
                    intent.putExtra("android.intent.extra.EMAIL", new String[]{email.TO});
                    email.intent.putExtra("android.intent.extra.SUBJECT", email.SUBJECT);
                    email.intent.putExtra("android.intent.extra.TEXT", email.MESSAGE);
                    email.intent.setType("message/rfc822");
                    email.startActivity(Intent.createChooser(email.intent, email.getString(R.string.select_email)));
                    // The activity finishes right after the chooser starts.
                    email.finish();
                    return;
                }
            default:
                TextActivity textActivity = (TextActivity) activity;
                // Throws NullPointerException before anything is shared if f$0 is null.
                Objects.requireNonNull(textActivity);
                Context context = view.getContext();
                // Shares TextActivity's stringExtra as plain text, with the app name as subject,
                // through the clicked view's context.
                String str3 = textActivity.stringExtra;
                Intent intent2 = new Intent("android.intent.action.SEND");
                intent2.setType("text/plain");
                intent2.putExtra("android.intent.extra.SUBJECT", context.getResources().getString(R.string.app_name));
                intent2.putExtra("android.intent.extra.TEXT", str3);
                context.startActivity(Intent.createChooser(intent2, context.getResources().getString(R.string.txtShare)));
                return;
        }
    }
}
