/*
 * Runs the online recitation player screen. It starts and binds the c_q_online service with the
 * reciter, sura and link extras from its launching intent, then forwards button, seek and repeat
 * presses to it as numbered action codes through Send_action_to_service. It redraws the play
 * state, progress, times and title from the "from_service_to_activity" local broadcasts that
 * mMessageReceiver decodes by service_type. serviceBound_online, set by serviceConnection, decides
 * whether an action is delivered or the service is started afresh with PLAY_NEW_MEDIA. A custom
 * volume bar maps touch positions to STREAM_MUSIC levels and back, falling back to a Do Not
 * Disturb access request when the change throws SecurityException. A sleep timer picked in a time
 * dialog closes the player through finishFromService, which also marks backpressed so onDestroy
 * drops the view references.
 */
package com.allevia.quran.lestining;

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
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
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

import me.drakeet.support.toast.ToastCompat;

public class b_q_online  extends AppCompatActivity {
    /**
     * Reciter server, sura list, storage path and web link copied from the launching intent in
     * onCreate; they are passed unchanged to the service at first start and again whenever
     * Send_action_to_service has to restart it.
     */
    public String RecitesServer = "";
    public String Suralist = "";
    public String SDPath = "";
    public String Web_link =  "";
    /**
     * Ayah value from the intent extra "RecitesAYA", 0 when the extra is absent, forwarded to the
     * service with the other extras.
     */
    public int RecitesAYA = 0;

    /**
     * Static, so it is shared across instances; onDestroy clears it on a stopped close, and
     * defaultVolumeBarPosition looks the view up again when it is null.
     */
    public static ImageView speaker = null;
    public ImageView btnplay, btnprev, btnnext, btnstop,btnrpeat, home, btnspeaker;
    public SeekBar seekPlayerProgress;
    public TextView txtCurrentTime;
    public TextView txtEndTime;
    public TextView ld;
    public TextView title;
    public SharedPreferences sharedPreferences;

    /**
     * Static and shared like speaker; on_off_sound, change_vlume and defaultVolumeBarPosition
     * fetch the system service again whenever it is null.
     */
    public static AudioManager audioManager = null;
    public LinearLayout volumeLayout, volumeButton,speaker_layout;
    /**
     * Latest touch event on volumeLayout, stored by the listener attached in onResume so
     * change_vlume can read its x position.
     */
    public MotionEvent volumeTouchEvent;
    /**
     * Hides the volume panel 3 seconds after it is shown; each new timer is created only after the
     * previous one is cancelled through Release.
     */
    public CountDownTimer countDownTimer = null;
    /**
     * Counts down to the time picked in the sleep dialog and then closes the player; it stays null
     * until a time is first set.
     */
    public CountDownTimer sleepDownTimer;
    public ClassAds classAds;
    public TextView txt_timer;
    public LinearLayout layout_timer;
    public ImageView img_timer;
    /**
     * True while a sleep time is set; it decides whether tapping the timer layout opens the time
     * picker directly or the cancel/change dialog.
     */
    public boolean sleepTimerSet = false;

    /**
     * True only until the first onResume, which attaches the volume touch listener instead of
     * resuming ads.
     */
    public boolean first_time_to_load_ad = true;
    /**
     * Lets the first onResume skip the status request, since onCreate has just started playback.
     */
    public boolean first_resume = true;
    /**
     * True while the volume panel is shown; the icon code uses it to pick the green speaker
     * picture over the plain one.
     */
    public boolean show_volume = false;
    /**
     * Title last sent by the service with types 0 and 1; initTitle writes it into the title view.
     */
    public String songTitle = "";

    /**
     * Local copy of the repeat setting, read from preferences in onCreate and sent to the service
     * with action 2 on every toggle.
     */
    public boolean repeat = false;
    /**
     * Set by every stopping path before finish; onDestroy detaches listeners and drops view
     * references only when it is true.
     */
    public boolean backpressed = false;

    /**
     * Mirrors the binding to c_q_online; while false, Send_action_to_service starts the service
     * again instead of sending the requested action, except for stop.
     */
    public boolean serviceBound_online = false;

    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            c_q_online.LocalBinder binder = (c_q_online.LocalBinder) service;
            serviceBound_online = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Called when the connection is lost rather than on unbind, so later actions take the
            // restart path instead of being sent to a service that is gone.
            serviceBound_online = false;
        }
    };



    // Close activity
    public final BroadcastReceiver finish_activity_online = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Reacts to the global "finish_activity_online_action" broadcast only while bound,
            // then stops the service with action 7 and returns result 2, the same steps as
            // finishFromService.
            if (serviceBound_online) {
                Send_action_to_service(7,0);

                Intent data = new Intent();
                b_q_online.this.setResult(2, data);
                backpressed = true;
                finish();
            }
        }

    };

    // Get messages from Service
    public final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Missing extras read as 0, so an intent without service_type is handled as "playing" and
        // replaces the title with whatever songTitle it carries.
        public void onReceive(Context context, Intent intent) {



            // get the type of the message
            int service_type = intent.getIntExtra("service_type",0);
            if(service_type == 0)// playing, update the title
            {
                setPlayState(b_q_online.this, true);
                songTitle = intent.getStringExtra("songTitle");
                initTitle();
            }
            else
            if(service_type == 1)// paused, update progress and title
            {
                 // Duration and position are scaled by 1000 for the seek bar and for formatTime,
                 // which reads them as milliseconds: a duration of 125 sets the bar maximum to
                 // 125000 and shows "02:05". Values must stay at or below 2147483 to fit an int
                 // once scaled.
                 int mediaDuration = intent.getIntExtra("mediaDuration",0);
                 int mediaPosition = intent.getIntExtra("mediaPosition",0);

                seekPlayerProgress.setMax(mediaDuration * 1000);
                seekPlayerProgress.setProgress(mediaPosition * 1000);

                txtCurrentTime.setText(formatTime(b_q_online.this, mediaPosition * 1000));
                txtEndTime.setText(formatTime(b_q_online.this, mediaDuration * 1000));

                // Unlike type 2, this branch sets the paused state and the title as well, so one
                // message carries everything needed to draw a paused player.
                setPlayState(b_q_online.this, false);



                songTitle = intent.getStringExtra("songTitle");
                initTitle();
            }
            else
            if(service_type == 2)// playing, update progress
            {
                int mediaDuration = intent.getIntExtra("mediaDuration",0);
                int mediaPosition = intent.getIntExtra("mediaPosition",0);

                seekPlayerProgress.setMax(mediaDuration * 1000);
                seekPlayerProgress.setProgress(mediaPosition * 1000);

                txtCurrentTime.setText(formatTime(b_q_online.this, mediaPosition * 1000));
                txtEndTime.setText(formatTime(b_q_online.this, mediaDuration * 1000));
                setPlayState(b_q_online.this, true);
            }
            else if(service_type == 3){  // Playback finished
                // Only the position is reset to 0; the end time and the bar maximum keep the
                // finished item's values.
                setPlayState(b_q_online.this, false);
                seekPlayerProgress.setProgress(0);
                txtCurrentTime.setText("00:00");
            }
            else if(service_type == 4)// headset
            {
                showAToast(getString(R.string.headsetUnPlugged));
            }
            else if(service_type == 5) // Reading failed
            {
                title.setText(getString(R.string.text_reading_failed));
            }
            else if(service_type == 6) // Restart the app
            {
                // Relaunches the app's launcher activity as the root of a fresh task, then exits
                // the process at once, so this activity's onDestroy and any other teardown in the
                // process does not run.
                PackageManager packageManager = context.getPackageManager();
                Intent intent_restart = packageManager.getLaunchIntentForPackage(context.getPackageName());
                ComponentName componentName = intent_restart.getComponent();
                Intent mainIntent = Intent.makeRestartActivityTask(componentName);
                context.startActivity(mainIntent);
                Runtime.getRuntime().exit(0);

            }
            else if(service_type == 7) // Paused by an active call
            {
                showAToast(getString(R.string.active_call));
                setPlayState(b_q_online.this, false);

            }
            else if(service_type == 8) // Stop and close
            {
                 // Same path as the stop button: stop the service, return result 2 and finish.
                 finishFromService(b_q_online.this);
            }

            else if(service_type == 9)
            {
                // Types 9 to 12 report the outcome of a next or previous request with a toast and
                // re-enable both skip buttons.
                showAToast(getString(R.string.next));
                // enable next and previous buttons
                btnnext.setEnabled(true);
                btnprev.setEnabled(true);
            }
            else if(service_type == 10)
            {
                showAToast(getString(R.string.last_file));
                // enable next and previous buttons
                btnnext.setEnabled(true);
                btnprev.setEnabled(true);
            }
            else if(service_type == 11)
            {
                showAToast(getString(R.string.prev));
                // enable next and previous buttons

                btnnext.setEnabled(true);
                btnprev.setEnabled(true);
            }
            else if(service_type == 12)
            {
                showAToast(getString(R.string.first_file));
                // enable next and previous buttons

                btnnext.setEnabled(true);
                btnprev.setEnabled(true);
            }
            else if(service_type == 13) // Network problem
            {
                // Like type 5, this only replaces the title text; the play state and progress keep
                // their last values.
                title.setText(getString(R.string.network_problem));
            }
        }
    };


    /**
     * Static entry point used by the stop button, the service's type 8 message and the sleep
     * timer. Action 7 reaches the service even when unbound, the result is code 2 with an empty
     * intent, and backpressed makes onDestroy also release listeners and views.
     */
    public static void finishFromService(b_q_online activity) {
        activity.Send_action_to_service(7,0);

        Intent data = new Intent();
        activity.setResult(2, data);
        activity.backpressed = true;
        activity.finish();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {

        // Runs after onCreate has finished, so the restored flag only affects later calls such as
        // the key, receiver and resume handlers.
        super.onRestoreInstanceState(savedInstanceState);

        // Restore state members from saved instance
        serviceBound_online = savedInstanceState.getBoolean("serviceStatus_online");
    }

    @Override
    public final void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Stores the binding flag under the key that onRestoreInstanceState reads back.
        outState.putBoolean("serviceStatus_online", serviceBound_online);
    }

    /**
     * Writes the locale into the given context's Resources configuration, so strings loaded
     * through those resources afterwards use it; onCreate calls it for both the activity and the
     * application context.
     */
    public final void updateLocale(Context a_context, Locale a_locale) {
        Resources _Resources = a_context.getResources();
        Configuration _Configuration = _Resources.getConfiguration();
        _Configuration.locale = a_locale;
        _Resources.updateConfiguration(_Configuration, _Resources.getDisplayMetrics());
    }

    // Fire when the activity will create first time, or recreated because screen rotated
    @Override
    public final void onCreate(Bundle savedInstanceState) {


        try {
            // Only on API 26 is the orientation left unspecified; every other version locks the
            // screen to portrait. An exception from the request is ignored so onCreate carries on.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        catch (Exception e){}


        Locale myLocale;
        // The Arabic preference forces "ar"; otherwise the device's system locale is applied,
        // replacing any locale left by an earlier call.
        if(PreferenceUtil.getArabicPref(this)) {
            myLocale = new Locale("ar");
        }
        else
            myLocale = Resources.getSystem().getConfiguration().locale;

        // This runs before super.onCreate and setContentView, so the layout and every string
        // inflated below already come from the chosen locale.
        updateLocale(this, myLocale);



        Context context = getApplicationContext();
        // The application context is updated too, so strings fetched through it outside this
        // activity follow the same locale.
        if (this != context)
            updateLocale(context, myLocale);


        super.onCreate(savedInstanceState);
        setContentView(R.layout.playerdialog); // Set the layout


        // Mark the online player as working
        App.b_online_working = true;

        // Close the offline player if it is working
        sendBroadcast(new Intent("finish_activity_offline_action"));

        // Ads are set up before the views; classAds is released on pause and stop, resumed from
        // the second onResume on, and freed in onDestroy.
        classAds = new ClassAds();
        classAds.mobileAds(this);

        // Get parameters from the calling intent
        Intent intent_server = getIntent();
        intent_server.getStringExtra("RecitesName");
        // Missing extras give 0 for the ayah and null for the strings, and these values are
        // forwarded to the service as they are.
        RecitesAYA = intent_server.getIntExtra("RecitesAYA",0);
        Suralist = intent_server.getStringExtra("Suralist");
        RecitesServer = intent_server.getStringExtra("RecitesServer");
        SDPath = intent_server.getStringExtra("SDPath");
        Web_link = intent_server.getStringExtra("Web_link");



        // Show hint text
        showAToast(getString(R.string.wait_alittle));

        // Get the repeat and loop states
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.getBoolean("loop",false);
        // A missing "repeat" preference means repeat off; change_repeat_button_picture at the end
        // of onCreate shows the matching icon.
        repeat = sharedPreferences.getBoolean("repeat", false);


        // Register the receivers
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageReceiver, new IntentFilter("from_service_to_activity"));


        // Registered on the app context for global broadcasts, unlike mMessageReceiver which only
        // hears local ones; both are unregistered on every destroy.
        registerReceiver(finish_activity_online, new IntentFilter("finish_activity_online_action"));

        // Initialise the views
        speaker = findViewById(R.id.vol_speaker);
        seekPlayerProgress = findViewById(R.id.seekBar);
        btnplay = findViewById(R.id.btnplay);
        // btnnext holds the view with id btnprev and btnprev the view with id btnnext; the click
        // handlers below are written against these field names.
        btnnext = findViewById(R.id.btnprev);
        btnprev = findViewById(R.id.btnnext);
        btnstop = findViewById(R.id.btnstop);
        btnrpeat = findViewById(R.id.btnrpeat);
        btnspeaker = findViewById(R.id.btspeaker);
        txtCurrentTime = findViewById(R.id.currentTime);
        txtEndTime = findViewById(R.id.duration);

        title = findViewById(R.id.title);
        title.setText(getString(R.string.wait_alittle));
        home = findViewById(R.id.img_songs);
        ld = findViewById(R.id.ld);

        home.setBackgroundResource(R.drawable.home);
        speaker_layout = findViewById(R.id.speaker_layout);
        volumeLayout = findViewById(R.id.linearLayout_t);
        // The bar itself is made visible, while the whole panel speaker_layout is shown and hidden
        // by the speaker button and the timers.
        volumeLayout.setVisibility(View.VISIBLE);
        volumeButton = findViewById(R.id.button_t);

        txt_timer = findViewById(R.id.txt_timer);
        layout_timer = findViewById(R.id.layout_timer);
        img_timer = findViewById(R.id.img_timer);
        // The timer icon starts in its off picture; SleepTimeSetListener and
        // SleepTimerCancelListener switch it on and off.
        img_timer.setBackgroundResource(R.drawable.ic_baseline_timer_off_24);

        // While not bound, the service is started with PLAY_NEW_MEDIA and the intent's extras and
        // then bound; otherwise code 6 is sent, which matches no case in Send_action_to_service
        // and so starts the service with an action-less intent.
        if(!serviceBound_online) {

            Intent intent_s = new Intent(this, c_q_online.class);

            intent_s.putExtra("Suralist",Suralist);
            intent_s.putExtra("RecitesServer",RecitesServer);
            intent_s.putExtra("RecitesAYA",RecitesAYA);
            intent_s.putExtra("SDPath",SDPath);
            intent_s.putExtra("Web_link",Web_link);

            intent_s.setAction("PLAY_NEW_MEDIA");
            // From API 26 a service started from here goes through startForegroundService, which
            // requires the service itself to call startForeground soon after.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startForegroundService(intent_s);
            else
                startService(intent_s);

            // BIND_AUTO_CREATE binds to the instance started just above; serviceBound_online turns
            // true only when the callback arrives, so actions sent before then still take the
            // restart path.
            bindService(intent_s, serviceConnection, Context.BIND_AUTO_CREATE);

        }
        else
        {
            Send_action_to_service(6, 0);
        }


        // Enable next and previous buttons
        btnnext.setEnabled(true);
        btnprev.setEnabled(true);

        btnplay.setOnClickListener(v-> {
            // Action 3 toggles play and pause in the service; the button picture changes only when
            // the service answers with type 0, 1 or 2.
            Send_action_to_service(3,0);
        });

        // Previous button
        btnnext.setOnClickListener(view -> {
            // audioManager is assigned further down in onCreate, before any click can be handled.
            // While audio plays this sends code 0, the next action; otherwise it sends code 11.
            if(!audioManager.isMusicActive())
                Send_action_to_service(11,0);
            else
                Send_action_to_service(0,0);
        });

        home.setOnClickListener(view -> {
            // Sends the user to the home screen without finishing, so both this activity and the
            // playing service stay alive.
            showAToast(getString(R.string.background));
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        });

        btnspeaker.setOnClickListener(view -> {
            // Showing the panel positions the knob from the current volume and starts a 3-second
            // timer to hide it; the earlier timer is cancelled first so only one can fire.
            if(!show_volume) {
                speaker_layout.setVisibility(View.VISIBLE);

                defaultVolumeBarPosition(audioManager, volumeLayout, volumeButton);
                show_volume = true;

                Release(countDownTimer);
                countDownTimer = new CountDownTimer(3000, 3000) {

                    @Override
                    public void onTick(long millisUntilFinished) {


                    }

                    @Override
                    public void onFinish() {

                        btnspeaker.setImageResource(R.drawable.volume_on);

                        // Hide volume layout
                        speaker_layout.setVisibility(View.GONE);

                        // Set the speaker picture
                        defaultVolumeBarPosition(audioManager, volumeLayout, volumeButton);
                        show_volume = false;


                    }
                }.start();
            }
            else
            {
                // Hiding by hand leaves any running 3-second timer in place; its onFinish hides
                // the panel again and redraws the knob.
                speaker_layout.setVisibility(View.GONE);
                btnspeaker.setImageResource(R.drawable.volume_on);
                show_volume = false;
            }


        });


        btnprev.setOnClickListener(view -> {
            // Counterpart of the other skip button: code 1, previous, while audio plays, otherwise
            // code 10.
            if(!audioManager.isMusicActive())
                Send_action_to_service(10,0);
            else
                Send_action_to_service(1,0);
        });

        btnstop.setOnClickListener(view -> {
            finishFromService(this);
        });

        btnrpeat.setOnClickListener(view -> {
            // The flag flips before action 2 builds its intent, so the service receives the new
            // value in the "repeat" extra.
            repeat = !repeat;
            Send_action_to_service(2,0);
            change_repeat_button_picture();
        });

        layout_timer.setOnClickListener(view -> {

            // With no timer set, a time picker opens at the current hour and minute; with one set,
            // a dialog offers to cancel it or to pick a new time through SleepTimerSetListener.
            if(!sleepTimerSet) {

                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        new SleepTimeSetListener(this)
                        ,
                        Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                        Calendar.getInstance().get(Calendar.MINUTE),

                        false
                );

                tpd.show(getSupportFragmentManager(), "Select the time");
            }
            else
            {
                // Build an AlertDialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

// Set a title for alert dialog
                builder.setTitle(getString(R.string.sleep_timer));


                builder.setNegativeButton(getString(R.string.cancel),
                        new SleepTimerCancelListener(this));
                builder.setPositiveButton(getString(R.string.set),
                        new SleepTimerSetListener());


                AlertDialog dialog = builder.create();

// Display the alert dialog on interface
                dialog.show();
            }

        });

        seekPlayerProgress.requestFocus();
        seekPlayerProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    // We're not interested in programmatically generated changes to
                    // the progress bar's position.
                    return;
                }
                // The progress is in the bar's scaled unit, 1000 per unit of the service's
                // position, and is sent as seekPosition with action 4.
                Send_action_to_service(4,progress);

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
            public boolean onTouch(View view, MotionEvent event) {

                try{
                    // A SecurityException from the volume change leads to the Do Not Disturb
                    // access request, which repeats the toggle right away if access already
                    // exists.
                    on_off_sound();
                }
                catch (SecurityException se){

                    requestDoNotDisturbPermission_sound_on_off();

                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }



        });

        // Assigned before the timer below and before any click arrives, so the skip handlers can
        // call isMusicActive on it.
        audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        Release(countDownTimer);
        Release(sleepDownTimer);
        // Hides the volume panel 3 seconds after the screen opens; with the interval equal to the
        // total, onTick has nothing to do.
        countDownTimer = new CountDownTimer(3000, 3000) {

            @Override
            public void onTick(long millisUntilFinished) {


            }

            @Override
            public void onFinish() {
                btnspeaker.setImageResource(R.drawable.volume_on);
                speaker_layout.setVisibility(View.GONE);
                // Set the speaker picture
                defaultVolumeBarPosition(audioManager, volumeLayout, volumeButton);
                show_volume = false;

            }
        }.start();

        // Also shows the repeat-state toast each time the screen is created.
        change_repeat_button_picture();
    }

    // Send actions to the service
    public final void Send_action_to_service(int action,int seekPosition) {
        Intent serviceIntent = new Intent(this, c_q_online.class);


        switch (action) {
            case 0:
                serviceIntent.setAction("com.allevia.quran.ACTION_NEXT_Online");
                initTitle();
                break;
            case 1:
                serviceIntent.setAction("com.allevia.quran.ACTION_PREVIOUS_Online");
                initTitle();
                break;
            case 2:
                serviceIntent.setAction("com.allevia.quran.ACTION_UPDATE_REPEAT");
                serviceIntent.putExtra("repeat",repeat);

                break;
            case 3:
                serviceIntent.setAction("com.allevia.quran.ACTION_PLAY_PAUSE_Online");
                initTitle();
                break;
            case 4:
                serviceIntent.setAction("com.allevia.quran.ACTION_SEEK");
                serviceIntent.putExtra("seekPosition", seekPosition);
                initTitle();
                break;
            case 5:
                serviceIntent.setAction("com.allevia.quran.ACTION_STATUS_UPDATE");
                initTitle();
                break;
            case 7:
                serviceIntent.setAction("com.allevia.quran.ACTION_STOP_SELF_Online");

                break;

            default:
        }

        // When not bound, the requested action is not sent, except stop (7). Instead the service
        // is started afresh with PLAY_NEW_MEDIA at position 0, using the same extras as onCreate.
        if(!serviceBound_online && action != 7) {
            Intent intent_s = new Intent(this, c_q_online.class);


             intent_s.putExtra("saved_media_position",
                    0);

            intent_s.putExtra("Suralist",Suralist);
            intent_s.putExtra("RecitesServer",RecitesServer);
            intent_s.putExtra("RecitesAYA",RecitesAYA);
            intent_s.putExtra("SDPath",SDPath);
            intent_s.putExtra("Web_link",Web_link);
            intent_s.setAction("PLAY_NEW_MEDIA");

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(intent_s);
            else
                startService(intent_s);
            bindService(intent_s, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        else{
            // When bound, the intent goes through startService; if that throws, it is retried with
            // startForegroundService from API 26, where a plain start can be refused while the app
            // is in the background.
            try {
                startService(serviceIntent);
            }
            catch (Exception e){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    startForegroundService(serviceIntent);
                else
                    startService(serviceIntent);
            }
        }

        // Both skip buttons are re-enabled after every action; the catch keeps a failure here from
        // escaping once the intent has been sent.
        try {
            // enable next and previous buttons
            btnnext.setEnabled(true);
            btnprev.setEnabled(true);


        } catch (Exception e) {

        }
    }

    public final void change_repeat_button_picture(){
        // Runs on every repeat toggle and once from onCreate, so the state toast also appears each
        // time the screen opens.
        if(repeat) {
            btnrpeat.setImageResource(R.drawable.ic_repeat_on);
            showAToast(getString(R.string.repeat_on));
        }
        else {
            showAToast(getString(R.string.repeat_off));
            btnrpeat.setImageResource(R.drawable.ic_repeat_off);
        }
    }

    @Override
    public final void onPause() {
        // Ad counters are released on pause and again on stop, and App.activityVisible is cleared
        // in both.
        classAds.release_COUNTER();
        super.onPause();
        // Set not visible
        App.activityVisible = false;
    }

    @Override
    public final void onStop() {
        classAds.release_COUNTER();
        App.activityVisible = false;
        super.onStop();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys only redraw the knob and icons from the current volume; the key is still
        // passed on to super.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            defaultVolumeBarPosition(audioManager,volumeLayout,volumeButton);
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            defaultVolumeBarPosition(audioManager,volumeLayout,volumeButton);
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) {

            // While bound, back asks whether to keep playing: yes brings MainActivity forward and
            // leaves the service running, no clicks stop, which ends the service and this
            // activity. When not bound, MainActivity is brought forward directly.
            if(serviceBound_online) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(getString(R.string.caution));
                alertDialog.setMessage(getString(R.string.back_and_leave_sound_playing));

                alertDialog.setPositiveButton(getString(R.string.yes), (dialog, which) -> {

                    // Leave the service playing
                    Intent intent = new Intent(this, MainActivity.class);
                    // REORDER_TO_FRONT brings an existing MainActivity in the task to the front
                    // instead of creating another one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                });

                alertDialog.setNegativeButton(getString(R.string.txtNo), (dialog, which) -> {

                    btnstop.performClick();

                });

                alertDialog.create().show();
            }
            else
            {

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

            // Redrawing again on key release lets the knob reflect the volume after the system has
            // applied the key.
            defaultVolumeBarPosition(audioManager,volumeLayout,volumeButton);
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            defaultVolumeBarPosition(audioManager,volumeLayout,volumeButton);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onDestroy() {
        // Stop is sent on every destroy, and it bypasses the unbound restart path, so destroying
        // the activity always asks the service to stop itself.
        App.b_online_working = false;
        Send_action_to_service(7,0);
        try{
            classAds.release_ads();
            classAds = null;
        }
        catch (Exception e){}
        App.activityVisible = false;
        Release(countDownTimer);
        Release(sleepDownTimer);

        // Both receivers are unregistered on every destroy, matching their registration in every
        // onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        unregisterReceiver(finish_activity_online);

        // Unbinds only when the flag says bound; the flag is then cleared either way.
        if(serviceBound_online)
            unbindService(serviceConnection);


        serviceBound_online = false;

        // The receivers and the binding are released on every destroy; the rest of the teardown
        // runs only for finishes that set backpressed.
        if(backpressed) {
            // Listeners are detached before the fields are nulled so the views no longer point
            // back into this activity.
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

            speaker = null;
            audioManager = null;
            volumeLayout= null;
            volumeButton= null;
            speaker_layout= null;
            volumeTouchEvent = null;
            btnspeaker = null;
            sharedPreferences = null;
        }
        super.onDestroy();

        // Requests a garbage collection once the references above are dropped; the runtime may
        // ignore the request.
        Runtime.getRuntime().gc();
    }

    /**
     * Null-safe cancel, so it can be called on timers that were never created.
     */
    public final void Release(CountDownTimer timer) {
        if (timer != null)
        {
            timer.cancel();
        }
    }

    public final void initTitle() {
        // Set the song title
        title.setText(songTitle);
    }


    /**
     * Any exception from showing the toast is swallowed, so callers in receivers and click
     * handlers continue.
     */
    public final void showAToast(String message) {
        try {
            ToastCompat.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        catch (Exception e){}
    }

    /**
     * Splits milliseconds into hours, minutes and seconds: 3725000 gives 3725 seconds, so 1 hour,
     * 2 minutes, 5 seconds and "1:02:05". Under an hour the hours are dropped, so 125000 gives
     * "02:05".
     */
    public static String formatTime(b_q_online activity, int milliSeconds) {
        StringBuilder mFormatBuilder;
        Formatter mFormatter;

        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        int totalSeconds = milliSeconds / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }
    /**
     * Static helper used by the receiver: false shows the play picture and the paused text, true
     * the pause picture and the playing text.
     */
    public static void setPlayState(b_q_online activity, boolean play) {
        if (!play) {
            activity.btnplay.setImageResource(R.drawable.ic_play_arrow_black_18dp);
            activity.ld.setText(activity.getString(R.string.paused));

        } else {
            activity.btnplay.setImageResource(R.drawable.ic_pause_black_18dp);
            activity.ld.setText(activity.getString(R.string.playing));

        }

    }

    @Override
    public final void onResume() {

        super.onResume();

        // The volume touch listener is attached once here rather than in onCreate; from the second
        // resume on, ads are resumed instead.
        if(first_time_to_load_ad) {
            first_time_to_load_ad = false;

            // This listener is attached once, on the first resume. Returning true keeps the move
            // events coming so the knob follows the finger, and change_vlume reads the latest
            // event from volumeTouchEvent.
            volumeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    volumeTouchEvent = event;
                    try{
                        change_vlume();
                    }
                    catch (SecurityException se){
                        requestDoNotDisturbPermission_Volume();
                    }

                    return true;
                }
            });
        }
        else
        {
            classAds.onResume();
        }
        App.activityVisible = true;

        // From the second resume on, action 5 asks the service for a status update so the screen
        // catches up with playback that went on while it was hidden.
        if(first_resume)
            first_resume = false;
        else
            Send_action_to_service(5,0);

    }

    /**
     * Toggles between silence and the maximum music volume: with a maximum of 15, a level of 7
     * goes to 0 and a level of 0 goes to 15. The knob and both icons are redrawn from the new
     * level.
     */
    public final void on_off_sound(){
        if(audioManager == null)
            audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

        int volume_on_off =
                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if(volume_on_off == 0) {
            int max_volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,max_volume,max_volume);

            defaultVolumeBarPosition(audioManager,volumeLayout,volumeButton);


        }
        else
        {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,0,0);

            defaultVolumeBarPosition(audioManager,volumeLayout,volumeButton);

        }


    }

    /**
     * Maps the touch x to a volume level. The track is the bar width minus the knob width, and the
     * knob is centred on the finger: a 330 px bar with a 30 px knob gives a 300 px track, and with
     * a maximum of 15 each level spans 20 px, so a touch at x 115 puts the knob at 100 and sets
     * level 5.
     */
    public final void change_vlume() {

        if(audioManager == null)
           audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

        float _maxVolumn =
                audioManager.
                        getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        float _layoutWidth = volumeLayout.getWidth() -
                volumeButton.getWidth();

        volumeButton.setX(volumeTouchEvent.getX()
                - (volumeButton.getWidth() / 2));

        if (volumeButton.getX() >= 0) {
            float newVol = volumeButton.getX() / (_layoutWidth / _maxVolumn);

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    (int) newVol, 0);

        }

        // Keeps the knob from running past the right end of the track.
        if (volumeButton.getX() >= _layoutWidth)
            volumeButton.setX(_layoutWidth);

        // At or left of the start, the knob is pinned to 0, the music stream is muted and both
        // speaker icons show the muted picture.
        if (volumeButton.getX() <= 0) {
            volumeButton.setX(0);

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,0,0);

            speaker.setImageResource(R.drawable.volume_muted);

            btnspeaker.setImageResource(R.drawable.volume_muted);
        }
        else
        {
            speaker.setImageResource(R.drawable.volume_on);
            if(!show_volume)
                btnspeaker.setImageResource(R.drawable.volume_on);
            else
                btnspeaker.setImageResource(R.drawable.volume_on_green);
        }

    }


    /**
     * Reverse of change_vlume: the knob is placed at the current level times the width of one
     * level, so level 5 on a 300 px track with a maximum of 15 puts it at x 100.
     */
    public final void defaultVolumeBarPosition(AudioManager a_audioManager,LinearLayout a_volumeLayout,LinearLayout a_volumeButton ){

        // Check if audiomanage is empty
        if(a_audioManager == null)
            a_audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

        float currentVolumn =
                a_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        float maxVolumn =
                a_audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);


        /**
         * Calculate layout width by number of width pixels
         * refer to the maximum vol of AudioManager class
         */
        float _layoutWidth =
                a_volumeLayout.getWidth() -
                        a_volumeButton.getWidth();
        /**
         * Width of one volume step (1/maxvol of the layout)
         */
        float stepWidth = (_layoutWidth / maxVolumn);

        a_volumeButton.setX((currentVolumn * stepWidth));

        // Set speaker muted position
        if (speaker == null)
            speaker = findViewById(R.id.vol_speaker);
         // The knob sits exactly at 0 when the level is 0, which selects the muted pictures; any
         // other position shows the speaker as on.
         if(a_volumeButton.getX() == 0) {
            speaker.setImageResource(R.drawable.volume_muted);
             btnspeaker.setImageResource(R.drawable.volume_muted);
         }
         else
             {
                 speaker.setImageResource(R.drawable.volume_on);
                 if(!show_volume)
                     btnspeaker.setImageResource(R.drawable.volume_on);
                 else
                     btnspeaker.setImageResource(R.drawable.volume_on_green);
             }


    }

    /**
     * Static listener that holds the activity it was created for; it cancels the sleep countdown
     * and returns the timer text, colour and icon to their off state.
     */
    public static class SleepTimerCancelListener implements DialogInterface.OnClickListener {
        private final b_q_online activity;

        public SleepTimerCancelListener(b_q_online activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            activity.Release(activity.sleepDownTimer);
            activity.txt_timer.setText("");
            activity.txt_timer.setVisibility(View.GONE);
            activity.txt_timer.setTextColor(activity.getResources().getColor(R.color.overlay_dark_60));
            activity.img_timer.setBackgroundResource(R.drawable.ic_baseline_timer_off_24);
            activity.sleepTimerSet = false;
        }
    }

    /**
     * Inner listener for the "set" button of the sleep dialog; it opens a new time picker, and the
     * new time replaces the old countdown in SleepTimeSetListener.
     */
    private class SleepTimerSetListener implements DialogInterface.OnClickListener {


        @Override
        public void onClick(DialogInterface dialogInterface, int which) {

            TimePickerDialog tpd = TimePickerDialog.newInstance(
                    new SleepTimeSetListener(b_q_online.this),
                    Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                    Calendar.getInstance().get(Calendar.MINUTE),
                    false
            );
            tpd.show(getSupportFragmentManager(), "Select the time");
        }
    }

    /**
     * Static listener that turns a picked clock time into a countdown. Only hour and minute are
     * set, so the seconds of the moment the picker returns are kept: picking 23:30 at 23:10:45
     * gives a 20-minute countdown.
     */
    public static class SleepTimeSetListener implements TimePickerDialog.OnTimeSetListener {
        private final b_q_online activity;

        public SleepTimeSetListener(b_q_online activity) {
            this.activity = activity;
        }

        @Override
        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);

            Calendar curCal = Calendar .getInstance();
            // A clock time earlier than now is tomorrow's: 00:30 picked at 23:50 waits 40 min.
            if (hourOfDay * 60 + minute < curCal.get(Calendar.HOUR_OF_DAY) * 60 + curCal.get(Calendar.MINUTE))
                calendar.add(Calendar.DATE, 1);

            //difference in milliseconds.
            long diff =  calendar.getTimeInMillis() - curCal.getTimeInMillis();

            // Hour and minute are shown without padding, so 7:05 appears as "7 : 5".
            activity.txt_timer.setText(hourOfDay + " : " + minute);
            activity.txt_timer.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            activity.txt_timer.setVisibility(View.VISIBLE);
            activity.img_timer.setBackgroundResource(R.drawable.ic_baseline_timer_24);
            activity.sleepTimerSet = true;
            // Any earlier countdown is cancelled before the new one starts, so only one timer can
            // close the player.
            activity.Release(activity.sleepDownTimer);
            // Picking the current minute gives a diff of about 0, and CountDownTimer then calls
            // onFinish at once, which closes the player.
            activity.sleepDownTimer = new CountDownTimer(diff, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Closes through the same stop path as the stop button.
                    finishFromService(activity);
                }
            }.start();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 2 and 3 match the two Do Not Disturb requests, and each retries its own action
        // after the settings screen only if access was granted there; without it the user
        // declined, and the settings screen is not opened again.
        NotificationManager notificationManager = (NotificationManager)
                getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if(requestCode == 2 && notificationManager.isNotificationPolicyAccessGranted()){
            requestDoNotDisturbPermission_sound_on_off();
        }
        else if(requestCode == 3 && notificationManager.isNotificationPolicyAccessGranted()){
            requestDoNotDisturbPermission_Volume();
        }
    }


    // Do not Disturb permission for the volume bar
    public final void requestDoNotDisturbPermission_Volume() {

        // Notification policy access exists from API 23; below it, both request methods return
        // without doing anything.
        if (android.os.Build.VERSION.SDK_INT
                < android.os.Build.VERSION_CODES.M) {

            return;
        }

        NotificationManager notificationManager = (NotificationManager)
                getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // With access granted, the volume change is repeated directly; otherwise the settings
        // screen opens and the result comes back with code 3.
        if (notificationManager.isNotificationPolicyAccessGranted()) {
            change_vlume();
        } else {


            // Ask the user to grant access
            Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            // Request code 3 comes back through onActivityResult, which retries the volume change
            // once access is granted.
            startActivityForResult(intent, 3);
        }

    }


    // Turn sound on/off
    public final void requestDoNotDisturbPermission_sound_on_off() {

        if (android.os.Build.VERSION.SDK_INT
                < android.os.Build.VERSION_CODES.M) {

            return;
        }

        NotificationManager notificationManager = (NotificationManager)
                getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // With access granted, the mute toggle is repeated directly; otherwise the settings screen
        // opens and the result comes back with code 2.
        if (notificationManager.isNotificationPolicyAccessGranted()) {
            on_off_sound();
        } else {


            // Ask the user to grant access
            Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            // Request code 2 comes back through onActivityResult, which retries the mute toggle
            // once access is granted.
            startActivityForResult(intent, 2);
        }

    }

}
