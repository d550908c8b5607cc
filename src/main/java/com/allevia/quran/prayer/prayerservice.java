/*
 * Plays an athan recording from the app's assets while running as a foreground service with an
 * ongoing notification and a draggable overlay showing the intent's message. onCreate goes
 * foreground first. Each onStartCommand then reads the call state, other active audio, the ringer
 * mode and a stored preference, and chooses one of three paths: play (createMediaPlayerIfNeeded,
 * then initMediaPlayer, with start issued in onPrepared), only vibrate and end on a 33-second
 * timer, or stay quiet. The end of playback, an error, a tap on the overlay and the timer each end
 * in stopSelf, and onDestroy tears down the overlay, player, notification and audio focus.
 */
package com.allevia.quran.prayer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.allevia.hwarch.R;
import com.allevia.quran.common.PreferenceUtil;

public class prayerservice extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener, AudioManager.OnAudioFocusChangeListener {

    private static final String ACTION_PAUSE = "com.allevia.quran.ACTION_PAUSE";

    public MediaPlayer mediaPlayer;

    public AudioManager audioManager;
    /**
     * Prayer text taken from EXTRA_MESSAGE; empty until the first onStartCommand, and null if that
     * extra is absent.
     */
    public String message = "";
    /**
     * Chooses the asset in initMediaPlayer: 1 picks athanFagr.mp3, any other value athan.mp3; read
     * from EXTRA_PRAYER_INDEX with default 0.
     */
    public int prayerIndex = 0;
    public Bitmap mNotificationIcon;
    public final LocalBinder iBinder = new LocalBinder();
    /**
     * Guards onCreate so startForeground runs once per instance.
     */
    public boolean isSetupAsForeground = false;
    /**
     * Cleared whenever the athan ends or is stopped on purpose, so a later focus gain does not
     * start it again; nothing in the service sets it back to true.
     */
    public boolean should_continue_playing = true;

    public View floatingFaceBubble;
    /**
     * Static, so shared by all instances; assigned in onStartCommand after the removal of an
     * earlier bubble, so that removal uses the value from the previous start.
     */
    public static WindowManager windowManager;
    /**
     * Overlay layout whose x and y the drag handler rewrites before pushing them with
     * updateViewLayout.
     */
    public WindowManager.LayoutParams myParams;
    public NotificationManager notificationManager;

    public NotificationCompat.Builder notificationBuilder;

    public prayerservice() {
    }

    public String notification_title;

    /**
     * Vibrate mode counts as silent too, so a vibrating phone follows the same preference-based
     * branches in onStartCommand as a muted one; unknown modes count as not silent.
     */
    public static boolean isSilent(AudioManager mAudioManager) {
        switch (mAudioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                return true;
            case AudioManager.RINGER_MODE_VIBRATE:
                return true;
            case AudioManager.RINGER_MODE_NORMAL:
                return false;
            default:
                return false;
        }
    }


    /**
     * A new player gets a partial wake lock, so the CPU keeps running during playback with the
     * screen off, and this service as listener. An existing player is reset to idle so it can take
     * a new data source; a failing reset is ignored.
     */
    public void createMediaPlayerIfNeeded() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
        } else {
            try {
                mediaPlayer.reset();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Must run after createMediaPlayerIfNeeded and after prayerIndex is set, since it reads both.
     * Any exception, such as a missing asset, is swallowed and leaves the player unprepared, so
     * nothing plays.
     */
    public void initMediaPlayer() {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();

                mediaPlayer = new MediaPlayer();
            }
            AssetFileDescriptor descriptor;
            if (prayerIndex == 1) {
                descriptor = getAssets().openFd("athanFagr.mp3");
            } else {
                descriptor = getAssets().openFd("athan.mp3");
            }

            // The asset is a slice of the packaged APK, so the descriptor's start offset and
            // length are passed rather than the whole file; the caller may close the descriptor as
            // soon as setDataSource returns.
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();

            // Synchronous prepare blocks the calling thread, here the main thread running
            // onStartCommand, until the file is ready.
            mediaPlayer.prepare();

            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.setLooping(false);
        } catch (Exception e) {
        }
    }

    /**
     * isPlaying on a released player throws IllegalStateException; this wrapper turns that, and a
     * null player, into false.
     */
    public boolean isPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus changes not listed here, such as a request to duck, leave playback as it is.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // A player paused by a loss resumes, unless a call is on or the athan was stopped.
                if (mediaPlayer == null) {
                    initMediaPlayer();
                } else if (((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getMode() != AudioManager.MODE_IN_CALL
                        && !isPlaying() && should_continue_playing) {
                    mediaPlayer.start();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: pause playback
                if (isPlaying()) mediaPlayer.pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {

                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                if (isPlaying()) {
                    mediaPlayer.pause();
                }
                break;
            }
        }

    }

    /**
     * Requests lasting focus on the music stream and keeps the AudioManager in the field so
     * onDestroy can abandon focus; callers don't check the returned result.
     */
    public boolean requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Runs when the file ends, and also after an error because onError returns false. The flag
        // is cleared before stopSelf so a focus gain during teardown can't restart the athan.
        if (mediaPlayer != null) {
            if (isPlaying()) {
                mediaPlayer.stop();
            }
            should_continue_playing = false;
        }


        stopSelf();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false marks the error as unhandled, which makes MediaPlayer call onCompletion
        // and so end the service.
        return false;
    }


    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // LocalBinder declares no members, so a bound client gets a handle but no calls into the
        // service.
        return iBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (mNotificationIcon == null) {
            try {
                Bitmap bitmapRAW = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                // Scaling to the bitmap's own width and height yields a same-size bitmap. On any
                // failure, including running out of memory, the icon stays null and no large icon
                // is set.
                mNotificationIcon = Bitmap.createScaledBitmap(bitmapRAW, bitmapRAW.getWidth(), bitmapRAW.getHeight(), true);
            } catch (Exception | OutOfMemoryError e) {
                mNotificationIcon = null;
            }
        }
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.app_name);
            // From Android 8 a channel must exist before posting; low importance with no sound
            // keeps the notification quiet, so the athan audio comes only from the player.
            NotificationChannel notificationChannel = new NotificationChannel("com.allevia.quran.prayer", channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(null, null);

            if (notificationManager.getNotificationChannel(channelName) == null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // onCreate runs before onStartCommand, so message still holds its initial value when it is
        // copied into the title here; onStartCommand sets the text again once the message is known.
        if (!isSetupAsForeground) {
            notification_title = message;
            Context applicationContext = getApplicationContext();
            Intent intent = new Intent(this, prayerservice.class);

            intent.setAction(ACTION_PAUSE);

            PendingIntent pendingIntent = PendingIntent.getService(this, 1,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE);

            // Tapping or dismissing the notification opens PrayerActivity; FLAG_IMMUTABLE
            // satisfies the mutability flag that Android 12 and later require.
            PendingIntent notificationPendingIntent = PendingIntent.getActivity(applicationContext, 2,
                    new Intent(applicationContext, PrayerActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (notificationBuilder == null) {
                // Built once and kept in the field so onStartCommand can change its text and
                // repost it under the same id.
                notificationBuilder = new NotificationCompat.Builder(applicationContext, "com.allevia.quran.prayer");
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                notificationBuilder.setOngoing(true);
                notificationBuilder.setContentTitle(getString(R.string.app_name));
                notificationBuilder.setContentIntent(notificationPendingIntent);
                notificationBuilder.setDeleteIntent(notificationPendingIntent);
                notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                notificationBuilder.setShowWhen(false);
                notificationBuilder.setSilent(true);

                notificationBuilder.setWhen(0);

                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

                bigTextStyle.bigText(notification_title);
                notificationBuilder.setStyle(bigTextStyle);
            }
            if (mNotificationIcon != null) {
                notificationBuilder.setLargeIcon(mNotificationIcon);
            }
            notificationBuilder.setTicker(getString(R.string.app_name));
            notificationBuilder.setContentText(notification_title);


            // The id -908767821 is also used by notify in onStartCommand and cancel in onDestroy;
            // all three must match so updates replace this notification and teardown removes it.
            startForeground(-908767821, notificationBuilder.build());
            isSetupAsForeground = true;
        }
    }

    public final class LocalBinder extends Binder {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no prayer data, so the service ends unless something is already
        // playing.
        if (intent == null) {
            if (!isPlaying()) {
                stopSelf();
            }

        } else {

            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // This local shadows the audioManager field for the rest of this branch, including the
            // overlay permission check further down.
            boolean inCallOrMusicActive = audioManager.getMode() ==
                    AudioManager.MODE_IN_CALL ||
                    audioManager.isMusicActive();
            // Example: ringer on vibrate with the athan-in-silent preference on takes the second
            // branch and plays anyway; with it off, the third branch only vibrates. A call or
            // other active music with a normal ringer matches none, so there is no sound or
            // vibration, but the notification and overlay still show.
            if (!inCallOrMusicActive && !isSilent(audioManager)) {

                requestAudioFocus();

                //Create or Reset the mediaPlayer
                createMediaPlayerIfNeeded();
                // Set before initMediaPlayer, which chooses the asset from it.
                prayerIndex = intent.getIntExtra(PrayerUtil.EXTRA_PRAYER_INDEX, 0);
                // Initialize the media player. Remember the initializing the media player will freeze the thread until ready;
                initMediaPlayer();
            } else if (isSilent(audioManager) && PreferenceUtil.getAthan_silent_Pref(prayerservice.this)) {
                requestAudioFocus();

                //Create or Reset the mediaPlayer
                createMediaPlayerIfNeeded();
                prayerIndex = intent.getIntExtra(PrayerUtil.EXTRA_PRAYER_INDEX, 0);
                // Initialize the media player. Remember the initializing the media player will freeze the thread until ready;
                initMediaPlayer();
            } else if (isSilent(audioManager) && !PreferenceUtil.getAthan_silent_Pref(prayerservice.this)) {
                // One 1500 ms pulse; VibrationEffect exists only from Android 8, so older versions
                // use the plain duration call.
                Vibrator mVibrator = (Vibrator) prayerservice.this.getSystemService(VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mVibrator.vibrate(VibrationEffect.createOneShot(
                            1500, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    mVibrator.vibrate(1500);
                }
                // No playback ends the service on this path, so this timer does: 10000 * 3 + 3000
                // = 33000 ms, ticking each second with no work per tick, then it stops any player
                // and calls stopSelf.
                CountDownTimer cdt = new CountDownTimer(10000 * 3 + 3000, 1000) {

                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        if (mediaPlayer != null) {
                            if (isPlaying()) {
                                mediaPlayer.stop();
                            }
                            should_continue_playing = false;
                        }
                        stopSelf();
                    }
                };
                cdt.start();
            }
            message = intent.getStringExtra(PrayerUtil.EXTRA_MESSAGE);
            // The notification shows the prayer message once it is known.
            notificationBuilder.setContentText(message).setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            notificationManager.notify(-908767821, notificationBuilder.build());

            // A bubble still shown from an earlier start is removed before this one replaces it.
            if (floatingFaceBubble != null && floatingFaceBubble.getParent() != null) {
                windowManager.removeView(floatingFaceBubble);
            }
            floatingFaceBubble = new Button(this);


            LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent because the view is attached straight to the window manager
            // below.
            floatingFaceBubble = li.inflate(R.layout.content_toast, null);


            TextView messageView = floatingFaceBubble.findViewById(R.id.tv_message);
            messageView.setText(message);
            Typeface type = Typeface.createFromAsset(this.getAssets(), "fonts/dinnext.otf");
            messageView.setTypeface(type);

            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            int LAYOUT_FLAG;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8, windows drawn over other apps must use TYPE_APPLICATION_OVERLAY;
                // older versions use TYPE_PHONE.
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
            }
            // FLAG_NOT_FOCUSABLE leaves key input and focus with the app behind; the window wraps
            // its content and is translucent.
            myParams =
                    new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            LAYOUT_FLAG,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            PixelFormat.TRANSLUCENT);

            // Pinned to the top, with x and y starting at zero as offsets that the drag handler
            // changes.
            myParams.gravity = Gravity.TOP;
            myParams.x = 0;
            myParams.y = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android 6, adding the overlay needs the draw-over-other-apps permission;
                // without it the bubble is never added, so no tap can end the service.
                boolean permission = Settings.canDrawOverlays(prayerservice.this);
                if (permission) {
                    windowManager.addView(floatingFaceBubble, myParams);
                } else if (mediaPlayer == null || audioManager.getMode() == AudioManager.MODE_IN_CALL) {
                    // Nothing plays (a call, other audio, or the silent case) and no bubble shows,
                    // so nothing else would end the service.
                    stopSelf();
                }
            } else {
                windowManager.addView(floatingFaceBubble, myParams);
            }

            // A tap removes the bubble, stops any playback, clears the flag and ends the service.
            floatingFaceBubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        windowManager.removeView(floatingFaceBubble);
                    } catch (RuntimeException e) {
                        if (floatingFaceBubble.getParent() != null) {
                            windowManager.removeView(floatingFaceBubble);
                        }
                    }
                    if (mediaPlayer != null) {
                        if (isPlaying()) {
                            mediaPlayer.stop();
                        }
                        should_continue_playing = false;
                    }
                    stopSelf();
                }
            });
            // Dragging: DOWN records the window position and the raw screen touch point, and MOVE
            // adds the finger's travel to that start. Example: window at (0, 0), touch down at
            // (100, 200), finger now at (130, 260), giving x 30 and y 60. Raw coordinates are used
            // because the view itself moves under the finger.
            floatingFaceBubble.setOnTouchListener(new View.OnTouchListener() {
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // save default position
                            initialX = myParams.x;
                            initialY = myParams.y;
                            // init touch position
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // calculate X and Y coordinates of view
                            myParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                            myParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                            // update changes
                            windowManager.updateViewLayout(v, myParams);
                            break;
                        case MotionEvent.ACTION_UP:
                            // The view moves with the finger, so the release of a drag (beyond the
                            // touch slop) is consumed here; it is no click.
                            int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                            return Math.abs(event.getRawX() - initialTouchX) > slop
                                    || Math.abs(event.getRawY() - initialTouchY) > slop;
                    }
                    // Returning false for DOWN and MOVE lets the view's own touch handling run,
                    // and that handling fires the click listener after a short tap.
                    return false;
                }
            });
        }


        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until a new start intent arrives.
        return Service.START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {
        try {
            // removeView throws when the bubble was never added, for instance without overlay
            // permission; the catch keeps teardown going.
            windowManager.removeView(floatingFaceBubble);
        } catch (RuntimeException e) {
            if (floatingFaceBubble.getParent() != null) {
                windowManager.removeView(floatingFaceBubble);
            }
        }
        // Stopped, released, then nulled so isPlaying and the other null checks treat the player
        // as gone.
        if (mediaPlayer != null) {
            if (mediaPlayer == null) return;
            if (isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Same id as startForeground; stopForeground(true) also removes the notification.
        notificationManager.cancel(-908767821);
        stopForeground(true);
        try {
            // The field stays null unless requestAudioFocus ran, so a service that only vibrated
            // skips this.
            if (audioManager != null) {
                audioManager.abandonAudioFocus(this);
            }
        } catch (Exception e) {
        }
        // Only asks the runtime for a garbage collection; it need not run right away.
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // During a call the prepared player is left idle; the focus-gain handler can start it
        // later if should_continue_playing is still set.
        boolean inCall = audioManager.getMode() == AudioManager.MODE_IN_CALL;
        if (!inCall) {
            mediaPlayer.start();
        }

    }
}
