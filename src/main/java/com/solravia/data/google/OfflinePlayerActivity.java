/*
 * Runs the screen for local playback: it starts or binds QuranPlaybackService, steers it by
 * sending intents with fixed action strings through Send_action_to_service, and redraws itself
 * from numbered messages the service sends back on the local broadcast
 * "from_service_to_activity_offline". The playing file's index is written to the "STREAM1"
 * preferences under "audioIndex" when the screen opens and cleared on a deliberate close, so a
 * later open without a file can rejoin what the service is playing. serviceBound, set by the
 * service connection, decides whether a command goes to the running service or restarts playback
 * instead. Alongside this it drives a custom volume bar tied to the music stream, a repeat toggle
 * kept in default preferences, and a sleep timer that stops playback and closes the screen.
 */
package com.solravia.data.google;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allevia.hwarch.R;
import com.allevia.quran.App;
import com.allevia.quran.ClassAds;
import com.allevia.quran.MainActivity;
import com.allevia.quran.reading.activity.PreferenceUtil;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.Objects;

import me.drakeet.support.toast.ToastCompat;

/**
 * Lifecycle and listener methods are final, and most state sits in public fields that the click
 * listeners, both receivers and the service connection read and write, all on the main thread.
 */
public class OfflinePlayerActivity extends AppCompatActivity {
    /**
     * btnnext and btnprev are disabled on each navigation tap and re-enabled by
     * Send_action_to_service and by service codes 9 to 12; speaker and btnspeaker both show the
     * muted or on icon chosen by the volume code.
     */
    public ImageView btnplay, btnnext, btnprev, btnstop, btnrpeat, speaker, home, img_timer, btnspeaker;
    public LinearLayout layout_timer, speaker_layout, volumeLayout, volumeButton;
    /**
     * Last touch event on the volume bar, stored by its touch listener so change_vlume can read
     * the touch x without a parameter.
     */
    public MotionEvent volumeTouchEvent;
    public TextView ld, txtCurrentTime, title, txtEndTime, txt_timer;
    public SharedPreferences sharedPreferences;
    public SeekBar seekPlayerProgress;
    /**
     * Passed from the launch intent to the service unchanged; 0 when the intent has none.
     */
    public int newGroupID = 0;
    /**
     * True while a sleep countdown runs; it decides whether a tap on the timer area opens the time
     * picker or the discard dialog.
     */
    public boolean sleepTimerSet = false;
    /**
     * countDownTimer hides the volume panel 3 seconds after launch; sleepDownTimer is the sleep
     * countdown. onDestroy cancels both.
     */
    public CountDownTimer countDownTimer, sleepDownTimer;
    public ClassAds classAds;
    /**
     * Index of the file shown in the title, taken from the intent or preferences at launch and
     * overwritten by each service message carrying "currentFile"; initTitle keeps it within
     * 1..114.
     */
    public int current_file;
    /**
     * first_time_to_load_ad and first_resume let onResume do its one-time work on the first call
     * only; show_volume tracks whether the volume panel is open; backpressed marks a deliberate
     * close so onDestroy also clears views and the stored index; serviceBound is set by the
     * service connection or restored from saved state.
     */
    public boolean first_time_to_load_ad = true, first_resume = true, show_volume = false, repeat = false, backpressed = false, serviceBound = false;
    /**
     * Static, so it is shared by every instance; onDestroy sets it to null on a deliberate close,
     * and each volume method copes with null by fetching the audio service again.
     */
    public static AudioManager audioManager;
    /**
     * Passed unchanged to the service together with the file index; null when the launch intent
     * lacks it.
     */
    public String SelectedItem;

    /**
     * Order matters here: the locale is applied before super.onCreate and setContentView so the
     * layout and strings load in the chosen language, and the stored file index is read before
     * this launch overwrites it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        //disable screen orientation change
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            try {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } catch (Exception e) {
            }
        } else {
            try {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception e) {
            }
        }
        //

        //change the locale
        {
            // The Arabic preference forces the "ar" locale; otherwise the device's system locale
            // is used, not whatever the app last set.
            String l = PreferenceUtil.getArabicPref(this) ? "ar" : null;
            Locale locale;
            if ("ar".equals(l)) locale = new Locale("ar");
            else locale = Resources.getSystem().getConfiguration().locale;
            updateLocale(this, locale);
            // The application context is updated too, so strings it loads use the same locale; the
            // check skips a second call when both are the same object.
            if (this != this.getApplicationContext())
                updateLocale(this.getApplicationContext(), locale);
        }


        super.onCreate(savedInstanceState);
        // Every findViewById below relies on the playerdialog layout set here.
        setContentView(R.layout.playerdialog);
        // Marks offline playback as active for code that reads App; onDestroy sets it back to
        // false.
        App.b_offline_working = true;
        // A global broadcast to any receiver of "finish_activity_online_action"; this screen
        // listens for the matching offline action further down.
        sendBroadcast(new Intent("finish_activity_online_action"));
        classAds = new ClassAds();
        classAds.mobileAds(OfflinePlayerActivity.this);
        Intent intentdata = getIntent();
        // Without a file (the notification, the main menu) the player reopens on the file that the
        // running service keeps under "audioIndex", or on file 1; initTitle later resets any
        // index outside 1..114 to 1.
        SharedPreferences playing = getApplicationContext().getSharedPreferences("STREAM1", Context.MODE_PRIVATE);
        // reopen must be computed before the index is written back below; after that write,
        // "audioIndex" would be present on every launch.
        boolean reopen = !intentdata.hasExtra("STREAM1") && playing.contains("audioIndex");
        // Example: an intent with "STREAM1" = 36 gives 36; no extra and a stored 18 gives 18;
        // neither gives 1.
        current_file = intentdata.getIntExtra("STREAM1", playing.getInt("audioIndex", 1));
        newGroupID = intentdata.getIntExtra("newGroupID", 0);
        SelectedItem = intentdata.getStringExtra("SelectedItem");
        // Start offset handed to the service on a fresh start; 0 when absent.
        int MediaPos = intentdata.getIntExtra("saved_media_position", 0);
        // remember the file being played
        SharedPreferences.Editor fileEditor = getApplicationContext()
                .getSharedPreferences("STREAM1", Context.MODE_PRIVATE).edit();
        // Written on every launch so a later open without a file can find it; onDestroy clears the
        // whole "STREAM1" file only on a deliberate close.
        fileEditor.putInt("audioIndex", current_file);
        fileEditor.apply();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this /* Activity context */);
        boolean reapeat = sharedPreferences.getBoolean("loop", false);
        // The repeat state persists in default preferences; change_repeat_button_picture draws it
        // on the first resume, and it reaches the service only when the user toggles it.
        repeat = sharedPreferences.getBoolean("repeat", false);
        // Service messages arrive through LocalBroadcastManager, so only senders in this process
        // reach mMessageReceiver_offline; both receivers are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(OfflinePlayerActivity.this).registerReceiver(mMessageReceiver_offline,
                new IntentFilter("from_service_to_activity_offline"));
        // A global receiver, so any sender of "finish_activity_offline_action" can close this
        // screen while it is bound.
        registerReceiver(finish_activity_offline, new IntentFilter("finish_activity_offline_action"));
        speaker = findViewById(R.id.vol_speaker);
        seekPlayerProgress = findViewById(R.id.seekBar);
        btnplay = findViewById(R.id.btnplay);
        btnnext = findViewById(R.id.btnprev);
        btnprev = findViewById(R.id.btnnext);
        btnstop = findViewById(R.id.btnstop);
        btnrpeat = findViewById(R.id.btnrpeat);
        btnspeaker = findViewById(R.id.btspeaker);
        txtCurrentTime = findViewById(R.id.currentTime);
        txtEndTime = findViewById(R.id.duration);
        title = findViewById(R.id.title);
        home = findViewById(R.id.img_songs);
        ld = findViewById(R.id.ld);

        home.setBackgroundResource(R.drawable.home);

        speaker_layout = findViewById(R.id.speaker_layout);
        volumeLayout = findViewById(R.id.linearLayout_t);
        // The volume bar itself stays visible; speaker_layout is the panel that btnspeaker toggles
        // and countDownTimer hides.
        volumeLayout.setVisibility(View.VISIBLE);
        volumeButton = findViewById(R.id.button_t);
        txt_timer = findViewById(R.id.txt_timer);
        layout_timer = findViewById(R.id.layout_timer);
        img_timer = findViewById(R.id.img_timer);
        img_timer.setBackgroundResource(R.drawable.ic_baseline_timer_off_24);

        // Rejoining only binds, so whatever the service is playing goes on. A fresh start sends
        // PLAY_NEW_MEDIA with file, group, selection and start offset, as a foreground start on
        // Android 8.0 and later, then binds so serviceBound turns true once onServiceConnected
        // runs.
        if (reopen) {
            bindService(new Intent(this, QuranPlaybackService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        } else if (!serviceBound) {
            Intent playerIntent = new Intent(OfflinePlayerActivity.this, QuranPlaybackService.class);
            playerIntent.putExtra("saved_media_position", MediaPos);
            playerIntent.putExtra("STREAM1", current_file);
            playerIntent.putExtra("newGroupID", newGroupID);
            playerIntent.putExtra("SelectedItem", SelectedItem);
            playerIntent.setAction("PLAY_NEW_MEDIA");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(playerIntent);
            } else {
                startService(playerIntent);
            }
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            Send_action_to_service(6, 0);
        }

        btnnext.setEnabled(true);
        btnprev.setEnabled(true);
        initTitle();
        btnplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 3 asks the service to toggle play and pause; the play icon changes only
                // when the service answers.
                Send_action_to_service(3, 0);
            }
        });
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnnext.setEnabled(false);
                btnprev.setEnabled(false);
                Send_action_to_service(0, 0);
            }
        });
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the user to the home screen without calling finish, so the activity and
                // the service stay alive.
                showAToast(getString(R.string.background));
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);
            }
        });
        btnspeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the auto-hide timer first keeps it from closing the panel the user
                // has just opened.
                Release(countDownTimer);
                if (show_volume) {
                    btnspeaker.setImageResource(R.drawable.volume_on);
                    speaker_layout.setVisibility(View.GONE);
                } else {
                    btnspeaker.setImageResource(R.drawable.volume_on_green);
                    speaker_layout.setVisibility(View.VISIBLE);
                }
                show_volume = !show_volume;
                // Re-syncs the bar and both speaker icons with the current stream volume; after
                // the toggle, show_volume picks the plain or green icon.
                defaultVolumeBarPosition(audioManager, volumeLayout, volumeButton);
            }
        });
        btnprev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnnext.setEnabled(false);
                btnprev.setEnabled(false);
                Send_action_to_service(1, 0);
            }
        });
        btnstop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop, result code 1 and backpressed = true together make onDestroy also release
                // views and clear the stored file index.
                Send_action_to_service(7, 0);
                Intent intent = new Intent();
                setResult(1, intent);
                backpressed = true;
                finish();
            }
        });
        btnrpeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles, redraws the icon with a toast, saves the value under "repeat", then
                // sends code 2, which reads the repeat field just changed.
                repeat = !repeat;
                change_repeat_button_picture();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("repeat", repeat);
                editor.apply();
                Send_action_to_service(2, 0);
            }
        });
        layout_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current time in 24-hour form.
                if (!sleepTimerSet) {
                    Calendar now = Calendar.getInstance();
                    TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                            // The countdown runs from now to the picked hour and minute on today's
                            // date, or on tomorrow's when that minute has passed. Example: now 22:10,
                            // picked 22:40, giving 1,800,000 ms; picked 00:30, giving 8,400,000 ms.
                            Calendar alarmCalendar = Calendar.getInstance();
                            alarmCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            alarmCalendar.set(Calendar.MINUTE, minute);
                            Calendar timeNow = Calendar.getInstance();    //time right now
                            // Only a strictly earlier minute rolls over to tomorrow; picking the
                            // current minute leaves a countdown of about zero, so playback stops
                            // almost at once.
                            if (hourOfDay * 60 + minute
                                    < timeNow.get(Calendar.HOUR_OF_DAY) * 60 + timeNow.get(Calendar.MINUTE)) {
                                alarmCalendar.add(Calendar.DATE, 1);
                            }
                            long intialTime = alarmCalendar.getTimeInMillis() - timeNow.getTimeInMillis();
                            // The label is unpadded: hour 7 and minute 5 show as "7 : 5".
                            txt_timer.setText(hourOfDay + " : " + minute);
                            txt_timer.setTextColor(getResources().getColor(R.color.colorAccent));
                            txt_timer.setVisibility(View.VISIBLE);
                            img_timer.setBackgroundResource(R.drawable.ic_baseline_timer_24);
                            sleepTimerSet = true;
                            // onTick does nothing; onFinish does the same stop, result 1 and
                            // finish as the stop button.
                            sleepDownTimer = new CountDownTimer(intialTime, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    Send_action_to_service(7, 0);
                                    Intent intent = new Intent();
                                    setResult(1, intent);
                                    backpressed = true;
                                    finish();

                                }
                            }.start();
                        }
                    }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
                    tpd.setThemeDark(false);
                    tpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
                    tpd.show(getSupportFragmentManager(), "Timepickerdialog");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OfflinePlayerActivity.this);
                    builder.setTitle(getString(R.string.discard_sleeping_timer));
                    builder.setMessage(R.string.discard_sleeping_timer_details);
                    builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            // Cancelling the countdown and resetting label and icon returns the
                            // timer area to its unset state, so the next tap opens the picker
                            // again.
                            Release(sleepDownTimer);
                            txt_timer.setText("");
                            txt_timer.setVisibility(View.GONE);
                            txt_timer.setTextColor(getResources().getColor(R.color.overlay_dark_60));
                            img_timer.setBackgroundResource((R.drawable.ic_baseline_timer_off_24));
                            sleepTimerSet = false;
                        }
                    });
                    builder.setNegativeButton(R.string.txtNo, null);
                    builder.show();
                }
            }
        });

        initTitle();
        seekPlayerProgress.requestFocus();
        seekPlayerProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are forwarded; the receiver's own setProgress calls
                // arrive with fromUser false, so they do not echo back to the service as seeks.
                if (!fromUser)
                    return;
                // progress is in the bar's units, where the receiver sets the max to the reported
                // duration times 1000.
                Send_action_to_service(4, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        speaker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Changing the volume while Do Not Disturb blocks it can throw SecurityException;
                // the catch routes to the permission request, which retries on_off_sound once
                // access exists. Returning false leaves the touch unconsumed.
                try {
                    on_off_sound();
                } catch (SecurityException e) {
                    requestDoNotDisturbPermission_sound_on_off();
                }
                return false;
            }
        });
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // countDownTimer is a field, so any earlier timer is cancelled before a new one is
        // assigned.
        Release(countDownTimer);
        long sec = 3000;
        // Interval and length are both 3000 ms, so there is no useful tick; after 3 seconds the
        // panel closes and the icons re-sync, unless a btnspeaker tap cancelled the timer first.
        countDownTimer = new CountDownTimer(sec, sec) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                btnspeaker.setImageResource(R.drawable.volume_on);
                speaker_layout.setVisibility(View.GONE);
                defaultVolumeBarPosition(audioManager, volumeLayout, volumeButton);
                show_volume = false;
            }
        }.start();

    }

    @Override
    public final void onDestroy() {
        // A stop is always sent and the receivers and the binding are always released, but the
        // views and the stored file index are released only when backpressed is true. That flag is
        // set by stop, the sleep timer, service code 8 and the finish broadcast.
        Send_action_to_service(7, 0);
        App.b_offline_working = false;
        // Errors from releasing ads are ignored so the rest of the teardown still runs.
        try {
            classAds.release_ads();
            classAds = null;
        } catch (Exception e) {
        }
        App.activityVisible = false;
        Release(countDownTimer);
        Release(sleepDownTimer);
        LocalBroadcastManager.getInstance(OfflinePlayerActivity.this).unregisterReceiver(mMessageReceiver_offline);
        unregisterReceiver(finish_activity_offline);
        // Unbinding only while bound avoids the IllegalArgumentException Android throws for a
        // connection it does not know; serviceBound is then cleared in either case.
        if (serviceBound) {
            unbindService(serviceConnection);
        }
        serviceBound = false;
        if (backpressed) {
            seekPlayerProgress.clearFocus();
            seekPlayerProgress.setOnSeekBarChangeListener(null);
            seekPlayerProgress = null;
            btnplay.setOnClickListener(null);
            btnnext.setOnClickListener(null);
            btnprev.setOnClickListener(null);
            home.setOnClickListener(null);
            btnrpeat.setOnClickListener(null);
            btnplay = null;
            btnnext = null;
            btnprev = null;
            btnrpeat = null;
            home = null;
            txtCurrentTime = null;
            ld = null;
            title = null;
            txtEndTime = null;
            Context context = getApplicationContext();
            SharedPreferences sp = context.getSharedPreferences("STREAM1", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // commit writes synchronously; with "audioIndex" gone, a later launch without a file
            // starts on file 1 instead of rejoining.
            editor.clear();
            editor.commit();
            speaker = null;
            audioManager = null;
            volumeLayout = null;
            volumeButton = null;
            speaker_layout = null;
            volumeTouchEvent = null;
            btnspeaker = null;
            sharedPreferences = null;
        }
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys only re-sync the bar; the event still goes to super, so the system changes
        // the volume itself. Syncing on both down and up lets the bar follow a level applied after
        // the down event.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            defaultVolumeBarPosition(audioManager, volumeLayout, volumeButton);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            defaultVolumeBarPosition(audioManager, volumeLayout, volumeButton);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While bound, back asks whether to keep playing: yes brings MainActivity to the front
            // and leaves this screen and the service running; no clicks stop, which ends both.
            if (serviceBound) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OfflinePlayerActivity.this);
                alertDialogBuilder.setTitle(getString(R.string.caution));
                alertDialogBuilder.setMessage(getString(R.string.back_and_leave_sound_playing));
                alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent(OfflinePlayerActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    }
                });
                alertDialogBuilder.setNegativeButton(getString(R.string.txtNo), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        btnstop.performClick();
                    }
                });
                alertDialogBuilder.create().show();
            } else {
                // Not bound, so nothing plays through this screen and MainActivity is brought
                // forward directly.
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            defaultVolumeBarPosition(audioManager, volumeLayout, volumeButton);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            defaultVolumeBarPosition(audioManager, volumeLayout, volumeButton);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        // Pauses the ad counter; activityVisible stays false until the next onResume sets it.
        classAds.release_COUNTER();
        super.onPause();
        App.activityVisible = false;
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the value saved under "serviceStatus"; the service connection overwrites it
        // when the binding changes.
        serviceBound = savedInstanceState.getBoolean("serviceStatus");
    }

    @Override
    public final void onResume() {
        App.activityVisible = true;
        super.onResume();
        // The first resume wires the volume bar touch listener and draws the repeat icon; later
        // resumes only check that classAds is still set, throwing NullPointerException if it is
        // not.
        if (first_time_to_load_ad) {
            first_time_to_load_ad = false;
            // Returning true consumes the whole gesture, so move events keep arriving; each one is
            // stored in volumeTouchEvent before change_vlume reads it.
            volumeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    volumeTouchEvent = event;
                    try {
                        change_vlume();
                    } catch (SecurityException e) {
                        requestDoNotDisturbPermission_Volume();
                    }
                    return true;
                }
            });
            change_repeat_button_picture();
        } else {
            Objects.requireNonNull(classAds);
        }
        // Each resume after the first asks the service for a status update with code 5 so the
        // screen catches up on what changed while hidden; the first is skipped because onCreate
        // has just started or bound the service.
        if (first_resume) {
            first_resume = false;
        } else {
            Send_action_to_service(5, 0);
        }

    }

    @Override
    public final void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Saves serviceBound under "serviceStatus" for onRestoreInstanceState.
        outState.putBoolean("serviceStatus", serviceBound);
    }

    @Override
    public final void onStop() {
        App.activityVisible = false;
        super.onStop();
    }

    /**
     * Codes map to service actions: 0 next, 1 previous, 2 repeat with its value, 3 play or pause,
     * 4 seek to value, 5 status update, 7 stop. Codes 0, 1, 3, 4 and 5 also redraw the title from
     * current_file, which keeps the old index until the service reports "currentFile".
     */
    public final void Send_action_to_service(int case_action, int value) {
        Intent broadcastIntent = new Intent(this, QuranPlaybackService.class);
        switch (case_action) {
            case 0:
                broadcastIntent.setAction("com.example.quran.ACTION_NEXT");
                initTitle();
                break;
            case 1:
                broadcastIntent.setAction("com.example.quran.ACTION_PREVIOUS");
                initTitle();
                break;
            case 2:
                broadcastIntent.setAction("com.example.quran.ACTION_UPDATE_REPEAT");
                broadcastIntent.putExtra("repeat", repeat);
                break;
            case 3:
                broadcastIntent.setAction("com.example.quran.ACTION_PLAY_PAUSE");
                initTitle();
                break;
            case 4:
                broadcastIntent.setAction("com.example.quran.ACTION_SEEK");
                broadcastIntent.putExtra("seekPosition", value);
                initTitle();
                break;
            case 5:
                broadcastIntent.setAction("com.example.quran.ACTION_STATUS_UPDATE");
                initTitle();
                break;
            case 7:
                broadcastIntent.setAction("com.example.quran.ACTION_STOP_SELF");
                break;
        }
        //Activity has not bounded yet to the service. A stop (7) is sent as it is.
        if (!serviceBound && case_action != 7) {
            // The requested action is not sent here; playback restarts at offset 0 on
            // current_file, and the bind sets serviceBound so later commands reach the service.
            // Example: a seek while unbound restarts the file from its start.
            Intent playerIntent = new Intent(OfflinePlayerActivity.this, QuranPlaybackService.class);
            playerIntent.putExtra("saved_media_position", 0);
            playerIntent.putExtra("STREAM1", current_file);
            playerIntent.putExtra("newGroupID", newGroupID);
            playerIntent.putExtra("SelectedItem", SelectedItem);
            playerIntent.setAction("PLAY_NEW_MEDIA");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(playerIntent);
            } else {
                startService(playerIntent);
            }
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        //The service is already online
        else {
            // If the plain start throws, Android 8.0 and later retry it as a foreground start;
            // older versions try startService once more.
            try {
                startService(broadcastIntent);
            } catch (Exception ex) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(broadcastIntent);
                } else {
                    startService(broadcastIntent);
                }
            }
        }
        // Runs after each code, so next and previous come back on right after the tap that
        // disabled them; the try covers views already set to null by onDestroy.
        try {
            btnnext.setEnabled(true);
            btnprev.setEnabled(true);
        } catch (Exception e) {
        }
    }

    /**
     * Shows a toast along with the icon, so the state is announced on the first resume and on each
     * toggle.
     */
    public final void change_repeat_button_picture() {
        if (repeat) {
            btnrpeat.setImageResource(R.drawable.ic_repeat_on);
            showAToast(getString(R.string.repeat_on));
        } else {
            showAToast(getString(R.string.repeat_off));
            btnrpeat.setImageResource(R.drawable.ic_repeat_off);
        }
    }

    /**
     * Toggles the music stream between 0 and its maximum, then re-syncs bar and icons. Example: at
     * 5 of 15 it drops to 0; at 0 it jumps to 15. A SecurityException from the audio service is
     * left to the caller.
     */
    public final void on_off_sound() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        int sound = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (sound == 0) {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, maxVolume);
            defaultVolumeBarPosition(audioManager, volumeLayout, volumeButton);
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            defaultVolumeBarPosition(audioManager, volumeLayout, volumeButton);
        }
    }

    /**
     * Centres the button on the touch x, then divides its x by the pixels per volume step.
     * Example: bar 300 px, button 60 px, so length 240; with max 15 each step is 16 px; a touch at
     * x 130 puts the button at 100, giving volume 6. Any exception is caught and ignored.
     */
    public final void change_vlume() {
        try {
            if (audioManager == null) {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            final float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            final float length = volumeLayout.getWidth() - volumeButton.getWidth();
            volumeButton.setX(volumeTouchEvent.getX() - volumeButton.getWidth() / 2);
            if (volumeButton.getX() >= 0) {
                final int volumeValue = (int) (volumeButton.getX() / (length / maxVolume));
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeValue, 0);
            }
            // The button is then clamped to 0..length; at 0 the stream is forced to 0 and both
            // speaker icons show muted.
            if (volumeButton.getX() >= length) {
                volumeButton.setX(length);
            }
            if (volumeButton.getX() <= 0) {
                volumeButton.setX(0);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                speaker.setImageResource(R.drawable.volume_muted);
                btnspeaker.setImageResource(R.drawable.volume_muted);
            } else {
                speaker.setImageResource(R.drawable.volume_on);
                if (!show_volume) {
                    btnspeaker.setImageResource(R.drawable.volume_on);
                } else {
                    btnspeaker.setImageResource(R.drawable.volume_on_green);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Inverse of change_vlume: the button goes to range / max × volume. Example: volume 6 of 15 on
     * a 240 px range gives x 96. A null audioManager is refilled only in the parameter, not the
     * static field. Before layout both widths are 0, which puts the button at 0 and shows muted
     * icons.
     */
    public final void defaultVolumeBarPosition(AudioManager audioManager,
                                               LinearLayout volumeLayout, LinearLayout volumeButton) {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        final float volumeValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        final float maxVolumeValue = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        final float range = volumeLayout.getWidth() - volumeButton.getWidth();
        final float value = (range / maxVolumeValue) * volumeValue;
        volumeButton.setX(value);
        // speaker is looked up again when onDestroy has already cleared it.
        if (speaker == null) {
            speaker = findViewById(R.id.vol_speaker);
        }
        // Exactly 0 means muted; any other position shows the on icon, green while the panel is
        // open.
        if (volumeButton.getX() == 0) {
            speaker.setImageResource(R.drawable.volume_muted);
            btnspeaker.setImageResource(R.drawable.volume_muted);
        } else {
            speaker.setImageResource(R.drawable.volume_on);
            if (!show_volume) {
                btnspeaker.setImageResource(R.drawable.volume_on);
            } else {
                btnspeaker.setImageResource(R.drawable.volume_on_green);
            }
        }
    }

    /**
     * Titles come from string resources named by index: file 2 reads "Sur2" and "SurAr2". An
     * out-of-range index is reset to 1 in current_file itself before the lookup. A missing name
     * yields identifier 0, for which getString throws Resources.NotFoundException.
     */
    public final void initTitle() {
        if (current_file > 114 || current_file < 1) {
            current_file = 1;
        }
        String sura_name = getString(getResources().getIdentifier(("string/Sur") + current_file, null,
                getPackageName()));
        String sura_name_ar = getString(getResources().getIdentifier(("string/SurAr") + current_file,
                null, getPackageName()));
        title.setText(sura_name + " " + sura_name_ar);
    }

    /**
     * Reads "service_type", 0 when missing, and adopts "currentFile" when present, then updates
     * the screen by code: 0 playing; 1 and 2 progress and times, shown paused or playing; 3 reset
     * to paused at 00:00; 4, 7 and 9 to 12 toasts, with 9 to 12 also re-enabling navigation; 5
     * error title; 6 app restart; 8 close.
     */
    public final BroadcastReceiver mMessageReceiver_offline = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int case_action = intent.getIntExtra("service_type", 0);
            current_file = intent.getIntExtra("currentFile", current_file);
            switch (case_action) {
                case 0:
                    btnplay.setImageResource(R.drawable.ic_pause_black_18dp);
                    ld.setText(getString(R.string.playing));
                    initTitle();
                    break;
                case 1:
                    int end = intent.getIntExtra("mediaDuration", 0);
                    int mCurrentPosition = intent.getIntExtra("mediaPosition", 0);
                    seekPlayerProgress.setMax(end * 1000); // It need to be multiplied by 1000
                    seekPlayerProgress.setProgress(mCurrentPosition * 1000);
                    StringBuilder mFormatBuilder1 = new StringBuilder();
                    Formatter mFormatter1 = new Formatter(mFormatBuilder1, Locale.getDefault());
                    // Times are formatted from whole units as h:mm:ss when there is at least one
                    // hour, else mm:ss. Example: 3725 gives "1:02:05" and 125 gives "02:05".
                    int totalSeconds1 = (mCurrentPosition * 1000) / 1000;
                    int seconds1 = totalSeconds1 % 60;
                    int minutes1 = (totalSeconds1 / 60) % 60;
                    int hours1 = (totalSeconds1 / 3600);
                    mFormatBuilder1.setLength(0);
                    String strCurrentTime = (hours1 > 0) ?
                            mFormatter1.format("%d:%02d:%02d", hours1, minutes1, seconds1).toString() :
                            mFormatter1.format("%02d:%02d", minutes1, seconds1).toString();
                    txtCurrentTime.setText(strCurrentTime);
                    StringBuilder mFormatBuilder = new StringBuilder();
                    Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
                    int totalSeconds = (end * 1000) / 1000;
                    int seconds = totalSeconds % 60;
                    int minutes = (totalSeconds / 60) % 60;
                    int hours = (totalSeconds / 3600);

                    mFormatBuilder.setLength(0);
                    String strTotalTime = (hours > 0) ?
                            mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() :
                            mFormatter.format("%02d:%02d", minutes, seconds).toString();
                    txtEndTime.setText(strTotalTime);
                    // Code 1 carries progress but shows the paused state; code 2 draws the same
                    // times with the playing state.
                    btnplay.setImageResource(R.drawable.ic_play_arrow_black_18dp);
                    ld.setText(getString(R.string.paused));
                    initTitle();
                    break;
                case 2:
                    int duration = intent.getIntExtra("mediaDuration", 0);
                    int position = intent.getIntExtra("mediaPosition", 0);
                    seekPlayerProgress.setMax(duration * 1000); // It need to be multiplied by 1000
                    seekPlayerProgress.setProgress(position * 1000);
                    StringBuilder positionFormatBuilder = new StringBuilder();
                    Formatter positionFormatter = new Formatter(positionFormatBuilder, Locale.getDefault());
                    int positionTotalSeconds = (position * 1000) / 1000;
                    int positionSeconds = positionTotalSeconds % 60;
                    int positionMinutes = (positionTotalSeconds / 60) % 60;
                    int positionHours = (positionTotalSeconds / 3600);
                    positionFormatBuilder.setLength(0);
                    String strPositionTime = (positionHours > 0) ?
                            positionFormatter.format("%d:%02d:%02d", positionHours, positionMinutes, positionSeconds).toString() :
                            positionFormatter.format("%02d:%02d", positionMinutes, positionSeconds).toString();
                    txtCurrentTime.setText(strPositionTime);
                    StringBuilder durationFormatBuilder = new StringBuilder();
                    Formatter durationFormatter = new Formatter(durationFormatBuilder, Locale.getDefault());
                    int durationTotalSeconds = (duration * 1000) / 1000;
                    int durationSeconds = durationTotalSeconds % 60;
                    int durationMinutes = (durationTotalSeconds / 60) % 60;
                    int durationHours = (durationTotalSeconds / 3600);

                    durationFormatBuilder.setLength(0);
                    String strDurationTime = (durationHours > 0) ?
                            durationFormatter.format("%d:%02d:%02d", durationHours, durationMinutes, durationSeconds).toString() :
                            durationFormatter.format("%02d:%02d", durationMinutes, durationSeconds).toString();
                    txtEndTime.setText(strDurationTime);
                    btnplay.setImageResource(R.drawable.ic_pause_black_18dp);
                    ld.setText(getString(R.string.playing));
                    break;
                case 3:
                    btnplay.setImageResource(R.drawable.ic_play_arrow_black_18dp);
                    ld.setText(getString(R.string.paused));
                    // Code 3 zeroes only the position; the end time and the bar's max are kept.
                    seekPlayerProgress.setProgress(0);
                    txtCurrentTime.setText("00:00");
                    break;
                case 4:
                    showAToast(getString(R.string.headsetUnPlugged));
                    break;
                case 5:
                    title.setText(getString(R.string.text_reading_failed));
                    break;
                case 6:
                    // Code 6 restarts the app: the launcher intent is started as a fresh task and
                    // the process exits at once.
                    Intent i = context.getPackageManager()
                            .getLaunchIntentForPackage(context.getPackageName());
                    context.startActivity(Intent.makeRestartActivityTask(i.getComponent()));
                    Runtime.getRuntime().exit(0);
                    break;
                case 7:
                    showAToast(getString(R.string.active_call));
                    btnplay.setImageResource(R.drawable.ic_play_arrow_black_18dp);
                    ld.setText(getString(R.string.paused));
                    break;
                case 8:
                    // Code 8 closes the screen like the stop button but with result code 2; the
                    // stop is still sent first.
                    Send_action_to_service(7, 0);
                    Intent resultIntent = new Intent();
                    OfflinePlayerActivity.this.setResult(2, resultIntent);
                    backpressed = true;
                    finish();
                    break;
                // Codes 9 to 12 answer a next or previous request; each shows its own toast, and
                // all four re-enable both buttons.
                case 9:
                    showAToast(getString(R.string.next));
                    btnnext.setEnabled(true);
                    btnprev.setEnabled(true);
                    break;
                case 10:
                    showAToast(getString(R.string.last_file));
                    btnnext.setEnabled(true);
                    btnprev.setEnabled(true);
                    break;
                case 11:
                    showAToast(getString(R.string.prev));
                    btnnext.setEnabled(true);
                    btnprev.setEnabled(true);
                    break;
                case 12:
                    showAToast(getString(R.string.first_file));
                    btnnext.setEnabled(true);
                    btnprev.setEnabled(true);
                    break;
            }
        }
    };

    public final BroadcastReceiver finish_activity_offline = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only while bound; an unbound screen ignores the broadcast and stays open.
            if (serviceBound) {
                Send_action_to_service(7, 0);
                Intent resultIntent = new Intent();
                OfflinePlayerActivity.this.setResult(2, resultIntent);
                backpressed = true;
                finish();
            }
        }
    };

    // Hook up Service to this activity
    public final ServiceConnection serviceConnection = new ServiceConnection() {

        // Android calls this when the connection to the service is lost, not on unbindService, so
        // onDestroy clears serviceBound itself.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to QuranPlaybackService.LocalBinder; serviceBound turns true only
            // after onServiceBound returns.
            QuranPlaybackService.LocalBinder binder = (QuranPlaybackService.LocalBinder) service;
            OfflinePlayerActivity.this.onServiceBound(binder.getService());
            // service is active
            serviceBound = true;
        }
    };

    // Activity has bound to the service!
    private void onServiceBound(QuranPlaybackService service) {
    }

    /**
     * Sets the locale and its layout direction on the Configuration object the context's Resources
     * return and applies it with updateConfiguration, so Arabic also turns layouts right-to-left.
     * No new context is created.
     */
    public final void updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Cancels when not null; the field keeps pointing at the cancelled timer.
     */
    public final void Release(CountDownTimer countDownTimer) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void requestDoNotDisturbPermission_sound_on_off() {
        // Below API 23 there is no notification policy access to ask for, so it returns and the
        // mute toggle is dropped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        NotificationManager notificationManager = (NotificationManager)
                getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Once access is granted the action is retried at once. Otherwise the settings screen
        // opens with request code 2, and onActivityResult calls back here once access is granted.
        if (notificationManager.isNotificationPolicyAccessGranted()) {
            on_off_sound();
        } else {
            // Open Settings screen so user can grant permission.
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Same pattern as the mute toggle, with request code 3 so onActivityResult retries
     * change_vlume through this method. Below API 23 it returns at once and the volume change is
     * dropped.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void requestDoNotDisturbPermission_Volume() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        NotificationManager notificationManager = (NotificationManager)
                getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.isNotificationPolicyAccessGranted()) {
            change_vlume();
        } else {
            // Open Settings screen so user can grant permission.
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            startActivityForResult(intent, 3);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 2 and 3 come from the two Do Not Disturb permission requests. The action
        // is retried only if access was granted there; without it the user declined, and the
        // settings screen is not opened again.
        NotificationManager notificationManager = (NotificationManager)
                getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (requestCode == 2 && notificationManager.isNotificationPolicyAccessGranted()) {
            requestDoNotDisturbPermission_sound_on_off();
        } else if (requestCode == 3 && notificationManager.isNotificationPolicyAccessGranted()) {
            requestDoNotDisturbPermission_Volume();
        }
    }

    // shortly show a short toast to the user.
    public final void showAToast(String displayText) {
        // Any exception while showing the toast is ignored, so callers never fail on it.
        try {
            ToastCompat.makeText(OfflinePlayerActivity.this, displayText, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }
}
