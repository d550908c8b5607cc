/*
 * Screen for turning on repeated zikr reminders with a chosen interval and azan alerts, each with
 * its own silent option, saving every choice to preferences as soon as it changes. onCreate
 * applies the chosen language, restores the switches from preferences, attaches the listeners and
 * then selects the stored interval button. Reminders are only scheduled once the app may draw
 * overlays. Otherwise show_dialog sends the user to the system permission screen, and
 * onActivityResult then either schedules the reminders or closes the activity. duration_checkedId
 * carries the last interval id between the listeners and that result callback.
 */
package com.allevia.quran.reminders;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.allevia.hwarch.R;
import com.allevia.quran.common.ActivityUtils;
import com.allevia.quran.common.NotificationUtil;
import com.allevia.quran.prayer.PrayerUtil;
import com.allevia.quran.reading.activity.PreferenceUtil;

import java.util.Locale;

public class ReminderActivity extends AppCompatActivity {
    /**
     * Radio button id of the chosen reminder interval, passed unchanged to setRemindPref and
     * setupRepeatedNotifications; 0 means no interval is chosen.
     */
    public int duration_checkedId;
    public SwitchCompat enable_azan;
    public SwitchCompat enable_azan_silent_mode;
    public SwitchCompat enable_zikr_silent_mode;
    public SwitchCompat enable_zikr_switch;
    public RadioGroup radioGroup;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The overlay settings screen can return a cancelled result.
        // The activity closes only if the permission is still missing after it; once it is granted,
        // reminders that are switched on are scheduled with the chosen interval.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED && !canDrawOverlays()) {
            finish();
        } else if (canDrawOverlays() && enable_zikr_switch.isChecked()) {
            com.allevia.quran.common.PreferenceUtil.setRemindPref(this, duration_checkedId);
            NotificationUtil.setupRepeatedNotifications(this, duration_checkedId);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Locale locale;
        // langName is "ar" only when the Arabic preference is set. Otherwise the device's system
        // locale is used, so clearing the preference brings back the device language.
        String langName = PreferenceUtil.getArabicPref(this) ? "ar" : null;
        if ("ar".equals(langName)) {
            locale = new Locale(langName);
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        // The locale is applied before setContentView, so the inflated layout and the toolbar
        // title use the chosen language.
        updateLocale(this, locale);
        Context appContext = getApplicationContext();
        // The application context has its own Resources, so it is updated as well and strings
        // loaded through it match this screen.
        if (this != appContext) {
            updateLocale(appContext, locale);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminders);
        ActivityUtils.setupToolbar(this, R.string.auto_azkar);
        this.enable_zikr_switch = findViewById(R.id.enable_zikr_switch);
        this.enable_zikr_silent_mode = findViewById(R.id.enable_zikr_silent_mode);
        this.enable_azan = findViewById(R.id.enable_azan);
        this.enable_azan_silent_mode = findViewById(R.id.enable_azan_silent_mode);
        this.radioGroup = findViewById(R.id.rdg_time);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // While a main switch is off, its silent switch is made unclickable and dimmed to half
        // opacity. For reminders, the interval group is also hidden; the listeners below apply the
        // same rule on every change.
        if (preferences.getBoolean("com.allevia.quarn.PREF_REMIND_STATUS", false)) {
            this.enable_zikr_switch.setChecked(true);
            this.enable_zikr_silent_mode.setClickable(true);
            this.enable_zikr_silent_mode.setAlpha(1.0f);
            this.radioGroup.setVisibility(View.VISIBLE);
        } else {
            this.enable_zikr_switch.setChecked(false);
            this.enable_zikr_silent_mode.setClickable(false);
            this.enable_zikr_silent_mode.setAlpha(0.5f);
            this.radioGroup.setVisibility(View.GONE);
        }
        // Silent states are restored whether or not the main switch is on, so a stored silent
        // choice survives the main switch being off.
        this.enable_zikr_silent_mode.setChecked(com.allevia.quran.common.PreferenceUtil.getPrefRemind_silent_Status(this));
        if (preferences.getBoolean(PrayerUtil.PREF_ATHAN, false)) {
            this.enable_azan.setChecked(true);
            this.enable_azan_silent_mode.setClickable(true);
            this.enable_azan_silent_mode.setAlpha(1.0f);
        } else {
            this.enable_azan.setChecked(false);
            this.enable_azan_silent_mode.setClickable(false);
            this.enable_azan_silent_mode.setAlpha(0.5f);
        }
        this.enable_azan_silent_mode.setChecked(com.allevia.quran.common.PreferenceUtil.getAthan_silent_Pref(this));
        // Listeners are attached only after the restoring setChecked calls above, so restoring
        // state does not save anything again or schedule anything.
        this.enable_zikr_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                com.allevia.quran.common.PreferenceUtil.getEditor(ReminderActivity.this).putBoolean("com.allevia.quarn.PREF_REMIND_STATUS", isChecked).apply();
                if (isChecked) {
                    radioGroup.setVisibility(View.VISIBLE);
                    if (!canDrawOverlays()) {
                        // Nothing is scheduled while the permission is missing; onActivityResult
                        // schedules once it has been granted.
                        show_dialog();
                    } else {
                        // duration_checkedId holds the last radio id chosen or restored; 0 (none
                        // chosen yet) schedules nothing.
                        com.allevia.quran.common.PreferenceUtil.setRemindPref(ReminderActivity.this, duration_checkedId);
                        NotificationUtil.setupRepeatedNotifications(ReminderActivity.this, duration_checkedId);
                    }
                } else {
                    radioGroup.setVisibility(View.GONE);
                    // The chosen interval stays stored, so switching on again reuses it.
                    com.allevia.quran.common.PreferenceUtil.setRemindPref(ReminderActivity.this, duration_checkedId);
                    NotificationUtil.setupRepeatedNotifications(ReminderActivity.this, 0);
                }
                // Keeps the silent switch usable only while reminders are on, matching the state
                // restored in onCreate.
                enable_zikr_silent_mode.setClickable(isChecked);
                enable_zikr_silent_mode.setAlpha(isChecked ? 1.0f : 0.5f);
            }
        });
        this.enable_azan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                com.allevia.quran.common.PreferenceUtil.getEditor(ReminderActivity.this).putBoolean(PrayerUtil.PREF_ATHAN, isChecked).apply();
                enable_azan_silent_mode.setClickable(isChecked);
                enable_azan_silent_mode.setAlpha(isChecked ? 1.0f : 0.5f);
                // The new state is stored before setupNextPrayer runs with the same flag.
                PrayerUtil.setupNextPrayer(ReminderActivity.this, isChecked);
            }
        });
        this.enable_azan_silent_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the flag is stored here; nothing is rescheduled.
                com.allevia.quran.common.PreferenceUtil.getEditor(ReminderActivity.this).putBoolean(com.allevia.quran.common.PreferenceUtil.PREF_ATHAN_SILENT, isChecked).apply();
            }
        });
        this.enable_zikr_silent_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                com.allevia.quran.common.PreferenceUtil.getEditor(ReminderActivity.this).putBoolean(com.allevia.quran.common.PreferenceUtil.PREF_REMIND_SILENT, isChecked).apply();
            }
        });
        this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                // The id is kept even when nothing is scheduled, so a later switch-on or
                // permission grant uses this interval.
                duration_checkedId = checkedId;
                // An id of 0 is treated as "no interval" and schedules nothing, and so does any id
                // while reminders are switched off.
                if (checkedId != 0 && enable_zikr_switch.isChecked()) {
                    if (!canDrawOverlays()) {
                        show_dialog();
                        // Returning skips scheduling. After the permission screen,
                        // onActivityResult schedules with the duration_checkedId set just above.
                        return;
                    }
                    com.allevia.quran.common.PreferenceUtil.setRemindPref(ReminderActivity.this, checkedId);
                    NotificationUtil.setupRepeatedNotifications(ReminderActivity.this, checkedId);
                }
            }
        });
        int duration = com.allevia.quran.common.PreferenceUtil.getRemindPref(this);
        // This call runs after the radio listener is attached, so it can fire that listener. With
        // reminders on, a stored non-zero id is then saved and scheduled again, or the overlay
        // dialog is shown (and then not shown a second time below).
        this.radioGroup.check(duration);
        // Also set here because the radio listener may not fire, for example when the stored id is
        // already the checked one.
        this.duration_checkedId = duration;
        // The dialog is shown here only in the cases the radio listener ignored. With reminders on
        // and a stored id of 3, the listener has already shown the dialog, so the condition is
        // false. With reminders off or a stored id of 0, the listener did nothing, so the dialog
        // appears here.
        if (!canDrawOverlays() && (duration == 0 || !enable_zikr_switch.isChecked())) {
            show_dialog();
        }
    }

    /**
     * Builds a dialog that cannot be dismissed by tapping outside. OK opens this package's overlay
     * permission screen, and the result comes back to onActivityResult. Cancel closes the
     * activity, so the screen cannot stay open without an answer.
     */
    public final void show_dialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.auto_azkar));
        alertDialogBuilder.setMessage(getString(R.string.request_draw_message));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                // Checked again at click time; if the permission is already granted, OK only
                // closes the dialog.
                if (!canDrawOverlays()) {
                    // onActivityResult does not look at request code 0; it acts on any result.
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 0);
                }
                dialog.cancel();
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                ReminderActivity.this.finish();
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Sets both the locale field and setLocale on the shared Configuration, then pushes it back
     * with updateConfiguration, which changes that context's Resources in place. Later string and
     * layout lookups through the context then use the new locale.
     */
    public final void updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public final boolean canDrawOverlays() {
        // Before Android 6.0 (API 23) the overlay permission is granted at install and
        // Settings.canDrawOverlays does not exist, so older versions count as allowed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
    }
}
