/*
 * Plays numbered audio tracks stored as entries of an APK expansion zip, as a bound service kept
 * in the foreground with a media notification. Commands arrive as intent actions in
 * onStartCommand, from the media-session callback, from notification buttons built by
 * playbackAction, and from audio-focus and noisy-output events, and they funnel into
 * initMediaPlayer, playMedia, pauseMedia, resumeMedia and the two skip methods. initMediaPlayer
 * loads the entry for audioIndex and prepares it asynchronously; onPrepared then starts it through
 * playMedia. Track number, resume position, the optional playlist and the mode flags live in
 * public fields shared by these paths. Progress and state changes reach the UI as local broadcasts
 * carrying numeric codes, and positions are saved to shared preferences.
 */
package com.solravia.data.google;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.media.session.MediaButtonReceiver;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.allevia.hwarch.R;
import com.allevia.quran.App;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * initMediaPlayer registers this object for prepared, completion, error and seek-complete events;
 * requestAudioFocus registers it for focus changes.
 */
public class QuranPlaybackService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
        AudioManager.OnAudioFocusChangeListener {

    //Binder given to clients
    public final LocalBinder iBinder = new LocalBinder();
    /**
     * Created lazily by initMediaPlayer and reset for each new track; null means nothing has been
     * loaded yet, and it is released and set back to null only in onDestroy.
     */
    public MediaPlayer mediaPlayer;
    public AssetFileDescriptor afd = null;
    /**
     * Cached zip handle; initMediaPlayer sets it back to null after each load, so the next track
     * reopens the expansion file.
     */
    public ZipResourceFile expansionFile = null;
    /**
     * One-based track number used for the zip entry name and the title resource; initMediaPlayer,
     * setUpAsForeground and updateNotification put it back to 1 when it falls outside 1 to 114.
     */
    public int audioIndex;
    /**
     * Start position in milliseconds used by playMedia and resumeMedia; loaded from preferences in
     * onCreate and reset to 0 when a track completes or is stopped.
     */
    public int resumePosition;

    /**
     * The text line shown in the notification and sent as the session artist, rebuilt from string
     * resources whenever a notification is posted.
     */
    public String notification_title;
    /**
     * Track length in whole seconds, taken from the player each time playMedia starts.
     */
    public int mediaDuration;
    public AudioManager audioManager;

    /**
     * Carries the one-second progress tick from check_handler; remove_handler empties it and sets
     * it to null, so the next check_handler creates a fresh one.
     */
    public Handler handler;
    /**
     * When true, onCompletion reloads the same track rather than advancing.
     */
    public boolean repeat = false;

    //region Notification/////////////////////////////////////////////////////////////////////////
    public NotificationCompat.Builder notificationBuilder, pausedNotificationBuilder;
    public NotificationManager notificationManager;
    /**
     * Set once setUpAsForeground has started the foreground notification; resumeMedia checks it
     * before playing.
     */
    public boolean isSetupAsForeground = false;
    //endregion.

    //region MediaSession/////////////////////////////////////////////////////////////////////////
    public MediaSessionCompat mediaSession;
    /**
     * Keeps onCreate from building a second media session.
     */
    public boolean mediasession_initiated = false;
    //endregion.

    public SharedPreferences preferences;
    /**
     * With repeat off, Shuffle true makes onCompletion advance through skipToNext; loop makes both
     * skip methods wrap around at the ends instead of stopping.
     */
    public boolean Shuffle = true, loop = false;
    public String SelectedItem;
    /**
     * Zero means sequential mode over tracks 1 to 114; any positive value switches the skip
     * methods to the order in SurasArray.
     */
    public int newGroupID;
    /**
     * Playlist track numbers as decimal strings, already raised by one in onStartCommand so they
     * compare directly with audioIndex.
     */
    public String[] SurasArray;
    public NoisyAudioStreamReceiver_offline noisyAudioStreamReceiver_offline;
    /**
     * Last known play position in whole seconds, as sent to the UI.
     */
    public int mCurrentPosition;
    /**
     * Cleared on pause, completion and stop; an audio-focus gain resumes only while it is still
     * true, so a player the user paused stays paused.
     */
    public boolean should_continue_playing = true;

    public Bitmap mNotificationIcon;

    public QuranPlaybackService() {
        // Starts on track 1 until a start intent supplies another number.
        audioIndex = 1;
    }

    /**
     * Starts a self-reposting one-second tick that, while a player screen is visible and audio
     * plays, stores the position in seconds and broadcasts code 2. A second call before
     * remove_handler posts a second runnable on the same handler, so two ticks then run side by
     * side.
     */
    public final void check_handler()
    {
        if (handler == null) {
            handler = new Handler();
        }

        handler.post (new Runnable() {

            @Override
            public void run() {
                if (mediaPlayer != null && App.activityVisible && isPlaying()) {
                    mCurrentPosition = (mediaPlayer.getCurrentPosition() / 1000);
                    sendMessageToActivity(2);
                }
                // Reposts even when nothing is playing; the loop ends only when remove_handler
                // clears the queue.
                handler.postDelayed(this, 1000);
            }
        });
    }
    /**
     * Zero-pads the track number to three digits to form the zip entry name, e.g. 7 gives
     * "007.mp3", 42 gives "042.mp3" and 114 gives "114.mp3".
     */
    public final String getfileName(int i) {
        if (i < 10) {
            return "00" + i + ".mp3";
        } else if (i >= 10 && i < 100) {
            return "0" + i + ".mp3";
        } else {
            return i + ".mp3";
        }
    }

    /**
     * Loads the entry for audioIndex and starts asynchronous preparation; onPrepared then begins
     * playback. Any failure to open or read the entry is handed to validate_check, which checks
     * the expansion file and may retry the load.
     */
    public final void initMediaPlayer()
    {
        afd = null;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // A partial wake lock keeps the CPU running during playback while the screen is off.
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
        } else {
                try {
                    // reset returns a reused player to the idle state so setDataSource may be
                    // called again; exceptions from it are ignored.
                    mediaPlayer.reset();
                } catch (Exception reset_ex) {
                }
        }

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        if (audioIndex > 114 || audioIndex < 1) {
            audioIndex = 1;
        }

        try {
            if (expansionFile == null) {
                // Library lookup of the expansion zip with main version 8 and patch version 1.
                expansionFile = APKExpansionSupport.getAPKExpansionZipFile(this,8,1);
            }
            afd = expansionFile.getAssetFileDescriptor(getfileName(audioIndex));

            if (afd != null) {
                // The player reads the entry's bytes directly from the zip file at this offset and
                // length.
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The descriptor can be closed once setDataSource has returned, because the player
                // holds its own reference to it.
                afd.close();
                mediaPlayer.prepareAsync();
            } else {
                // Fall back to the main expansion file in the OBB folder.
                Context context = getApplicationContext();
                try {
                    // Second attempt opens the main OBB file by its path, built from the OBB
                    // folder and the package name.
                    expansionFile = new ZipResourceFile(context.getObbDir() + "/main.8." + context.getPackageName() + ".obb");

                    afd = expansionFile.getAssetFileDescriptor(getfileName(audioIndex));
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    validate_check();
                }
            }

            // Reached after either attempt, so every load reopens the zip next time; a prepared
            // player does not need this handle.
            expansionFile = null;
        } catch (Exception ex) {
            validate_check();
        }
    }

    /**
     * True only in MODE_IN_CALL; playMedia and resumeMedia refuse to start audio during a call.
     */
    public final boolean isCallActive(Context context){
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return manager.getMode()== AudioManager.MODE_IN_CALL;
    }

    /**
     * Any exception from a player in a bad state is swallowed and reported as not playing.
     */
    public final boolean isPlaying() {
        boolean status = false;
        try {
            if (mediaPlayer != null) {
                status = mediaPlayer.isPlaying();
            }
        }
        catch(Exception ignore){}

        return status;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
            {
                FirebaseCrashlytics.getInstance().log("C_ AUDIOFOCUS_GAIN");
                //Resume playback
                if (mediaPlayer == null) initMediaPlayer();
                else if (!isCallActive(this)) { // phone idle.
                    // On gain, a missing player is loaded and started; an existing one resumes
                    // only outside a call, when not already playing, and when the user had not
                    // paused it.
                    if (!isPlaying() && should_continue_playing) resumeMedia();
                }
                break;
            }
            // LOSS falls through into LOSS_TRANSIENT, so both are logged and both pause while
            // keeping the position; focus stays requested, so a later gain can resume.
            case AudioManager.AUDIOFOCUS_LOSS:
                FirebaseCrashlytics.getInstance().log("C_ AUDIOFOCUS_LOSS");
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                FirebaseCrashlytics.getInstance().log("C_ AUDIOFOCUS_LOSS_TRANSIENT");
                if (isPlaying()) {
                    // The position is kept in resumePosition for resumeMedia; nothing is written
                    // to preferences on this path.
                    resumePosition = mediaPlayer.getCurrentPosition();
                    mediaPlayer.pause();
                    pauseNotification();
                    setState(PlaybackStateCompat.STATE_PAUSED);
                }
                break;
            // Ducking is only logged; playback continues at full volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                FirebaseCrashlytics.getInstance().log("C_ AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent there is no command to carry out, so the service stops unless audio is
        // playing.
        if (intent == null) {
            if (!isPlaying()) stopSelf();
        } else {

            if (intent.getAction() != null) {
                String action = intent.getAction();
                if (action.equalsIgnoreCase("PLAY_NEW_MEDIA")) {
                    audioIndex = intent.getIntExtra("STREAM1", 1);
                    // Without this extra the current resumePosition is kept.
                    resumePosition = intent.getIntExtra("saved_media_position", resumePosition);

                    newGroupID = intent.getIntExtra("newGroupID", 0);
                    SelectedItem = intent.getStringExtra("SelectedItem");
                    // Group members are read as a JSON string array stored under "favoriteGroups"
                    // plus SelectedItem, and each is raised by one, e.g. ["0","17"] becomes
                    // ["1","18"].
                    if (newGroupID > 0) {
                        String selected_group = preferences.getString("favoriteGroups" + SelectedItem, null);
                        SurasArray = null;
                        SurasArray = new Gson().fromJson(selected_group, String[].class);
                        if (SurasArray != null && SurasArray.length > 0) {
                            for (int i1 = 0; i1 < SurasArray.length; i1++) {
                                SurasArray[i1] = String.valueOf(Integer.parseInt(SurasArray[i1]) + 1);
                            }
                        }
                    }
                    try {
                        if (audioIndex < 115) {
                            // Numbers below 115 get the "sura" prefix; a missing resource throws
                            // and is ignored, leaving the previous title in place.
                            notification_title = getString(R.string.sura) + " " + getString(getResources().getIdentifier("string/SurAr" + audioIndex, null, getPackageName()));
                        } else {
                            notification_title = (getString(getResources().getIdentifier("string/SurAr" + audioIndex, null, getPackageName())));
                        }
                    } catch (Exception ignored) {
                    }
                    // Besides requesting focus, this fills the audioManager field that
                    // removeAudioFocus relies on.
                    requestAudioFocus();

                    initMediaPlayer();
                } else if (action.equalsIgnoreCase("com.example.quran.ACTION_PLAY")) {
                    // Like the Play media key, this reloads the current track instead of resuming
                    // the paused player.
                    initMediaPlayer();
                } else if (action.equalsIgnoreCase("com.example.quran.ACTION_PAUSE")) {
                    pauseMedia();
                } else if (action.equalsIgnoreCase("com.example.quran.ACTION_NEXT")) {
                    skipToNext();
                } else if (action.equalsIgnoreCase("com.example.quran.ACTION_PREVIOUS")) {
                    skipToPrevious();
                } else if (action.equalsIgnoreCase("com.example.quran.ACTION_PLAY_PAUSE")) {
                    // Nothing happens without a player; otherwise it pauses, or restarts the
                    // player through playMedia.
                    if (mediaPlayer != null) {
                        if (isPlaying()) {
                            playbackAction(1);
                            pauseMedia();
                        } else {
                            playbackAction(0);
                            playMedia();
                        }
                    }
                } else if (action.equalsIgnoreCase("com.example.quran.ACTION_UPDATE_REPEAT")) {
                    repeat = intent.getBooleanExtra("repeat", false);
                } else if (action.equalsIgnoreCase("com.example.quran.ACTION_SEEK")) {
                    int seekPosition = intent.getIntExtra("seekPosition", mCurrentPosition);
                    if (mediaPlayer != null) {
                        resumePosition = seekPosition;
                        if (isPlaying()) {
                            // The seek value goes straight to seekTo, which takes milliseconds;
                            // when paused, resumeMedia seeks to it as it restarts.
                            mediaPlayer.seekTo(seekPosition);
                        } else {
                            resumeMedia();
                        }
                    }
                } else if (action.equalsIgnoreCase("com.example.quran.ACTION_STATUS_UPDATE")) {
                    if (mediaPlayer != null) {
                        if (!isPlaying()) {
                            // Code 1 also carries duration and position; code 0 only marks
                            // playback as running.
                            sendMessageToActivity(1);
                        } else {
                            sendMessageToActivity(0);
                        }
                        updateMetaData();
                    }
                } else if (action.equalsIgnoreCase("com.example.quran.ACTION_STOP")) {
                    // Tells the activity (code 8), which closes the player, and stops the service
                    // even when no player screen is open.
                    sendMessageToActivity(8);
                    stopSelf();
                } else if (action.equalsIgnoreCase("com.example.quran.ACTION_STOP_SELF")) {
                    // Unlike ACTION_STOP, this stops without notifying the player screen.
                    stopSelf();
                } else {
                    // Remaining actions, including media-button intents, go to
                    // MediaButtonReceiver, which passes key events to the session callback.
                    MediaButtonReceiver.handleIntent(mediaSession, intent);
                }
            }
        }
        // If the system kills the service, it is not recreated until a new start intent arrives.
        return START_NOT_STICKY;
    }

    public final boolean requestAudioFocus() {
        FirebaseCrashlytics.getInstance().log("C_ AUDIOFOCUS_ requested");
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // Reports whether focus was granted; callers here do not look at the result.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public final boolean removeAudioFocus() {
        FirebaseCrashlytics.getInstance().log("C_ AUDIOFOCUS_ removed");
        boolean result = true;
        try {
            // Stays true when focus was never requested and audioManager is still null.
            if (audioManager != null) result = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
        } catch (Exception ignored) {}
        return result;
    }

    /**
     * Pauses when audio output becomes noisy, such as when headphones are unplugged, and sends
     * code 4 to the UI.
     */
    public final class NoisyAudioStreamReceiver_offline extends BroadcastReceiver {
        @Override
        public final void onReceive(Context ctx, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                pauseMedia();
                sendMessageToActivity(4);
            }
        }
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        if (mediaPlayer != null) {
            if (isPlaying()) {
                save_media_position(audioIndex, mediaPlayer.getCurrentPosition());
                mediaPlayer.seekTo(0);
                mediaPlayer.stop();
            }
            else {
                save_media_position(audioIndex, 0);
                mCurrentPosition = 0;
            }
            sendMessageToActivity(3);
            resumePosition = 0;


            remove_handler();
            should_continue_playing = false;
            pauseNotification();
            setState(PlaybackStateCompat.STATE_PAUSED);
        }
        if (repeat) {
            initMediaPlayer();
        } else if (Shuffle) {
            skipToNext();
        }
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes the player call onCompletion after an error, so a failed track is
        // handled like a finished one.
        return false;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // Every successful asynchronous load ends here, so playMedia is where a prepared track
        // actually starts.
        playMedia();
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    public final class LocalBinder extends Binder {
        /**
         * Clients in the same process get the service object directly and call its public methods.
         */
        public QuranPlaybackService getService() {
            return QuranPlaybackService.this;
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        if (mNotificationIcon == null) {
            try {
                Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                // A decode failure, including running out of memory, leaves the large icon unset,
                // and the notifications then omit it.
                mNotificationIcon = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth(), mBitmap.getHeight(), true);
            } catch (Exception | OutOfMemoryError ex){}
        }

        //ACTION_AUDIO_BECOMING_NOISY -- change in audio outputs -- BroadcastReceiver
        noisyAudioStreamReceiver_offline = new NoisyAudioStreamReceiver_offline();
        // Registered for the whole life of the service and unregistered in onDestroy.
        registerReceiver(noisyAudioStreamReceiver_offline, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Shuffle = preferences.getBoolean("Shuffle", true);
        repeat = preferences.getBoolean("repeat", false);
        loop = preferences.getBoolean("loop", false);
        // Lets playback resume where the last session saved its position.
        resumePosition = preferences.getInt("saved_media_position", 0);

        // region notificationManager
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // endregion.

        //region MediaSession
        if (!mediasession_initiated) {
            mediasession_initiated = true;

            ComponentName receiver = new ComponentName(this, MediaButtonReceiver.class);
            // The MediaButtonReceiver component lets media-button intents reach this session.
            mediaSession = new MediaSessionCompat(getApplicationContext(), "QuranPlaybackService", receiver, null);
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                    MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            // Starts as paused at position 0 offering only play/pause, until setState publishes
            // the full action set.
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_PAUSED, 0, 0)
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE)
                    .build());
            mediaSession.setActive(true);
            mediaSession.setCallback(new MediaSessionCallback(this), null);
            // region NotificationChannel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_LOW;
                // Both notification builders post to this channel id; low importance and no sound
                // keep the frequent updates silent.
                NotificationChannel notificationChannel = new NotificationChannel("com.example.quran", name, importance);
                notificationChannel.setSound(null, null);
                if (notificationManager.getNotificationChannel(name.toString()) == null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
            // endregion
        }
        //endregion.

        if (!isSetupAsForeground) {
            // Enters the foreground with the playing-style notification as soon as the service is
            // created.
            setUpAsForeground();
        }
    }

    @Override
    public final void onDestroy() {
        // Saves the position only if still playing, then releases the player and stops the
        // progress tick.
        if (mediaPlayer != null) {
            if (isPlaying()) {
                save_media_position(audioIndex, mediaPlayer.getCurrentPosition());
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;

            remove_handler();
        }

        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id used by every startForeground and notify call here, so this removes the
        // single media notification.
        mNotifyManager.cancel(-908767821);
        stopForeground(true);
        removeAudioFocus();
        //disable the receiver
        unregisterReceiver(noisyAudioStreamReceiver_offline);
        SharedPreferences stream1 = getApplicationContext().getSharedPreferences("STREAM1", Context.MODE_PRIVATE);
        SharedPreferences.Editor mPrefsEditor = stream1.edit();
        mPrefsEditor.clear();
        // commit writes synchronously, so the STREAM1 store is cleared before the session is
        // released and the service ends.
        mPrefsEditor.commit();
        afd = null;
        expansionFile = null;
        mediaSession.release();

        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    /**
     * Starts a prepared track and seeks to resumePosition when it lies inside the track; e.g. with
     * a 300 s track, 90000 seeks to 1:30, while 400000 is ignored and play begins at 0. Also
     * restarts the progress tick, marks the session as playing and refreshes notification and
     * metadata.
     */
    public final void playMedia() {
        check_handler();
        if (mediaPlayer == null) {
            initMediaPlayer();
        } else if (!isCallActive(this) && !isPlaying()) {
            mediaPlayer.start();
            mediaDuration = mediaPlayer.getDuration()/1000;
            should_continue_playing = true;

            if (resumePosition < (mediaDuration * 1000)) {
                mediaPlayer.seekTo(resumePosition);
            }
            // The position is saved right after the seek so preferences reflect the resumed point.
            save_media_position(audioIndex, mediaPlayer.getCurrentPosition());
            if (App.activityVisible) {
                sendMessageToActivity(0);
            }
            setState(PlaybackStateCompat.STATE_PLAYING);

            updateNotification();

            updateMetaData();
        }
        else sendMessageToActivity(7);
    }

    /**
     * Does nothing unless audio is playing; otherwise it stores the position both in preferences
     * and in resumePosition for a later resumeMedia.
     */
    public final void pauseMedia() {
        if (isPlaying()) {
            save_media_position(audioIndex, mediaPlayer.getCurrentPosition());

            should_continue_playing = false;
            resumePosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();

            if (App.activityVisible)
                sendMessageToActivity(1);
            pauseNotification();
            // Removing the tick stops position broadcasts until playback restarts.
            remove_handler();
            setState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    /**
     * Resumes the existing player at resumePosition, first regaining focus and foreground state;
     * with no player it loads the current track instead.
     */
    public final void resumeMedia() {
        requestAudioFocus();
        if (!isSetupAsForeground) setUpAsForeground();

        if (mediaPlayer == null) {
            initMediaPlayer();
        } else if (!isCallActive(this) && !isPlaying()) {
            mediaPlayer.start();
            // The seek follows start, so playback resumes at the saved millisecond position.
            mediaPlayer.seekTo(resumePosition);
            mediaPlayer.setVolume(1.0f, 1.0f);
            should_continue_playing = true;
            updateNotification();
            if (App.activityVisible)
                sendMessageToActivity(0);

            check_handler();

            setState(PlaybackStateCompat.STATE_PLAYING);
        }
    }

    /**
     * Used by both skip methods before switching tracks: stops playback, sends code 3 and resets
     * resumePosition so the next track starts from 0. The notification and session state are left
     * unchanged.
     */
    public final void _stopMedia() {
        if (mediaPlayer == null) return;
        if (isPlaying()) {
            save_media_position(audioIndex, mediaPlayer.getCurrentPosition());
            mediaPlayer.seekTo(0);
            mediaPlayer.stop();
        }
        sendMessageToActivity(3);
        resumePosition = 0;

        remove_handler();
        should_continue_playing = false;
    }

    public final void remove_handler() {
        if (handler != null) {
            // Clearing with null removes every pending runnable and message, which ends the
            // check_handler loop.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Writes the track and position together with apply, which saves in the background.
     */
    public final void save_media_position(int audio_index, int pos) {
        SharedPreferences.Editor mPrefsEditor = preferences.edit();
        mPrefsEditor.putInt("saved_audio_index", audio_index);
        mPrefsEditor.putInt("saved_media_position", pos);
        mPrefsEditor.apply();
    }

    /**
     * Builds the playing notification and makes it the foreground notification.
     */
    public final void setUpAsForeground() {
        Context mContext = getApplicationContext();

        if (audioIndex > 114 || audioIndex < 1) {
            audioIndex = 1;
        }
        try {
            if (audioIndex < 115) {
                notification_title = getString(R.string.sura) + " " + getString(getResources().getIdentifier("string/SurAr" + audioIndex, null, getPackageName()));
            } else {
                notification_title = (getString(getResources().getIdentifier("string/SurAr" + audioIndex, null, getPackageName())));
            }
        } catch (Exception ignored){
        }

        PendingIntent pause = playbackAction(1);

        Intent intent = new Intent(mContext, OfflinePlayerActivity.class);
        // Tapping or dismissing the notification opens the player screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Actions and style are set only when the builder is first created; later calls change
        // only the large icon, ticker and text.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(mContext, "com.example.quran");

            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
            notificationBuilder.setOngoing(true);
            notificationBuilder.setContentTitle(getString(R.string.app_name));
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setDeleteIntent(pendingIntent);
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationBuilder.addAction(R.drawable.ic_skip_previous_black_18dp, "", playbackAction(2));
            notificationBuilder.addAction(R.drawable.ic_pause_black_18dp, "", pause);
            notificationBuilder.addAction(R.drawable.ic_skip_next_black_18dp, "", playbackAction(3));
            notificationBuilder.addAction(R.drawable.ic_stop_black_18dp, "", playbackAction(4));
            notificationBuilder.setShowWhen(false);
            notificationBuilder.setWhen(0);
            MediaStyle mediaStyle = new MediaStyle();
            // The compact view shows the first three actions and leaves out stop.
            mediaStyle.setShowActionsInCompactView(0, 1, 2);
            mediaStyle.setMediaSession(mediaSession.getSessionToken());
            notificationBuilder.setStyle(mediaStyle);
        }

        if (mNotificationIcon != null) notificationBuilder.setLargeIcon(mNotificationIcon);
        notificationBuilder.setTicker(getString(R.string.app_name));
        notificationBuilder.setContentText(notification_title);

        startForeground(-908767821, notificationBuilder.build());
        isSetupAsForeground = true;
    }

    /**
     * Publishes the app name as title and the track title as artist; the duration in milliseconds
     * is added only while playing.
     */
    public final void updateMetaData() {
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();

        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, getString(R.string.app_name));
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, notification_title);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "");
        if (isPlaying()) metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, mediaPlayer.getDuration());
        mediaSession.setMetadata(metadataBuilder.build());
    }

    /**
     * Builds an immutable PendingIntent that sends one of the action strings back to
     * onStartCommand. The action number is also the request code, so each action gets its own
     * PendingIntent; an unknown number yields an intent without an action, which onStartCommand
     * ignores.
     */
    public final PendingIntent playbackAction(int actionNumber) {
        Intent playbackAction = new Intent(this, QuranPlaybackService.class);
        switch (actionNumber) {
            case 0:
                playbackAction.setAction("com.example.quran.ACTION_PLAY");
                break;
            case 1:
                playbackAction.setAction("com.example.quran.ACTION_PAUSE");
                break;
            case 2:
                playbackAction.setAction("com.example.quran.ACTION_NEXT");
                break;
            case 3:
                playbackAction.setAction("com.example.quran.ACTION_PREVIOUS");
                break;
            case 4:
                playbackAction.setAction("com.example.quran.ACTION_STOP");
                break;
        }
        return PendingIntent.getService(this, actionNumber, playbackAction, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Reposts the playing layout under the shared id, replacing the paused layout; it does nothing
     * before setUpAsForeground has created the builder.
     */
    public final void updateNotification() {
        if (audioIndex > 114 || audioIndex < 1) {
            audioIndex = 1;
        }
        try {
            if (audioIndex < 115) {
                notification_title = getString(R.string.sura) + " " + getString(getResources().getIdentifier("string/SurAr" + audioIndex, null, getPackageName()));
            } else {
                notification_title = (getString(getResources().getIdentifier("string/SurAr" + audioIndex, null, getPackageName())));
            }
        } catch (Exception ignored){
        }

        if (notificationBuilder != null) {
            notificationBuilder.setContentText(notification_title);
            notificationManager.notify(-908767821, notificationBuilder.build());
        }
    }

    /**
     * Replaces the notification with the paused layout of play and stop, both shown in the compact
     * view. Unlike the other two builders, this path does not clamp audioIndex.
     */
    public final void pauseNotification() {
        Context mContext = getApplicationContext();

        try {
            if (audioIndex < 115) {
                notification_title = getString(R.string.sura) + " " + getString(getResources().getIdentifier("string/SurAr" + audioIndex, null, getPackageName()));
            } else {
                notification_title = (getString(getResources().getIdentifier("string/SurAr" + audioIndex, null, getPackageName())));
            }
        } catch (Exception ignored){}

        Intent intent = new Intent(mContext, OfflinePlayerActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        PendingIntent play = playbackAction(0);

        if (pausedNotificationBuilder == null) {
            pausedNotificationBuilder =  new NotificationCompat.Builder(mContext, "com.example.quran");

            pausedNotificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            pausedNotificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
            pausedNotificationBuilder.setOngoing(true);
            pausedNotificationBuilder.setContentTitle(getString(R.string.app_name));
            pausedNotificationBuilder.setContentIntent(pendingIntent);
            pausedNotificationBuilder.setDeleteIntent(pendingIntent);
            pausedNotificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            pausedNotificationBuilder.addAction(android.R.drawable.ic_media_play, "", play);
            pausedNotificationBuilder.addAction(R.drawable.ic_stop_black_18dp, "", playbackAction(4));
            pausedNotificationBuilder.setShowWhen(false);
            pausedNotificationBuilder.setWhen(0);

            MediaStyle mediaStyle = new MediaStyle();
            mediaStyle.setShowActionsInCompactView(0, 1);
            mediaStyle.setMediaSession(mediaSession.getSessionToken());
            pausedNotificationBuilder.setStyle(mediaStyle);
        }

        if (mNotificationIcon != null) pausedNotificationBuilder.setLargeIcon(mNotificationIcon);
        pausedNotificationBuilder.setContentText(notification_title);
        notificationManager.notify(-908767821, pausedNotificationBuilder.build());
    }

    /**
     * Sequential mode: at 114 it wraps to 1 with code 12 when loop is on, otherwise it sends code
     * 10 and leaves playback as it is; any other track increments and sends code 9. Playlist mode
     * follows the order of SurasArray with the same codes.
     */
    public final void skipToNext() {
        if (newGroupID == 0) {
            if (audioIndex == 114) {
                if (loop) {
                    _stopMedia();
                    audioIndex = 1;

                    // The new number is also stored in the STREAM1 preferences under "audioIndex";
                    // onDestroy and release_service clear that store.
                    SharedPreferences.Editor mPrefsEditor = getSharedPreferences("STREAM1", Context.MODE_PRIVATE).edit();
                    mPrefsEditor.putInt("audioIndex", audioIndex);
                    mPrefsEditor.apply();

                    initMediaPlayer();
                    sendMessageToActivity(12);
                } else {
                    sendMessageToActivity(10);
                }
            } else {

                _stopMedia();
                audioIndex++;

                SharedPreferences.Editor mPrefsEditor = getSharedPreferences("STREAM1", Context.MODE_PRIVATE).edit();
                mPrefsEditor.putInt("audioIndex", audioIndex);
                mPrefsEditor.apply();

                initMediaPlayer();
                sendMessageToActivity(9);
            }
        } else {
            // Playlist end is detected by comparing with the last entry.
            if (audioIndex == Integer.parseInt(SurasArray[SurasArray.length - 1])) {
                if (loop) {
                    _stopMedia();
                    audioIndex = Integer.parseInt(SurasArray[0]);

                    SharedPreferences.Editor mPrefsEditor = getSharedPreferences("STREAM1", Context.MODE_PRIVATE).edit();
                    mPrefsEditor.putInt("audioIndex", audioIndex);
                    mPrefsEditor.apply();

                    initMediaPlayer();
                    sendMessageToActivity(12);
                } else {
                    sendMessageToActivity(10);
                }
            } else {
                _stopMedia();

                if (SurasArray.length > 0) {
                    // The starting number is copied, so after audioIndex changes, later entries
                    // are still compared with the original track. E.g. ["2","18","36"] with track
                    // 18 moves to 36; a track not in the list stays unchanged and is reloaded.
                    int currentAudioIndex = audioIndex;
                    for (int i1 = 0; i1 < SurasArray.length; i1++) {
                        if (Integer.parseInt(SurasArray[i1]) == currentAudioIndex) {

                            if (i1 != SurasArray.length - 1)
                                audioIndex = Integer.parseInt(SurasArray[i1 + 1]);

                        }
                    }
                }

                SharedPreferences.Editor mPrefsEditor = getSharedPreferences("STREAM1", Context.MODE_PRIVATE).edit();
                mPrefsEditor.putInt("audioIndex", audioIndex);
                mPrefsEditor.apply();

                initMediaPlayer();
                sendMessageToActivity(9);
            }
        }
    }
    /**
     * Mirror of skipToNext: in sequential mode, 1 wraps to 114 with code 10 when loop is on,
     * otherwise it sends code 12; any other track decrements and sends code 11. Playlist mode
     * steps back through SurasArray.
     */
    public final void skipToPrevious() {
        if (newGroupID == 0) {
            if (audioIndex == 1) {
                if (loop) {
                    _stopMedia();
                    audioIndex = 114;

                    SharedPreferences.Editor mPrefsEditor = getSharedPreferences("STREAM1", Context.MODE_PRIVATE).edit();
                    mPrefsEditor.putInt("audioIndex", audioIndex);
                    mPrefsEditor.apply();

                    initMediaPlayer();
                    sendMessageToActivity(10);
                } else {
                    sendMessageToActivity(12);
                }
            } else {
                _stopMedia();

                audioIndex--;

                SharedPreferences.Editor mPrefsEditor = getSharedPreferences("STREAM1", Context.MODE_PRIVATE).edit();
                mPrefsEditor.putInt("audioIndex", audioIndex);
                mPrefsEditor.apply();

                initMediaPlayer();
                sendMessageToActivity(11);
            }
        } else {
            if (audioIndex == Integer.parseInt(SurasArray[0])) {
                if (loop) {
                    _stopMedia();
                    audioIndex = Integer.parseInt(SurasArray[SurasArray.length - 1]);

                    SharedPreferences.Editor mPrefsEditor = getSharedPreferences("STREAM1", Context.MODE_PRIVATE).edit();
                    mPrefsEditor.putInt("audioIndex", audioIndex);
                    mPrefsEditor.apply();

                    initMediaPlayer();
                    sendMessageToActivity(10);
                } else {
                    sendMessageToActivity(12);
                }
            } else {
                _stopMedia();

                // Compares with audioIndex itself; after a match it holds an earlier entry, so
                // with no repeated entries only one step back happens, e.g. ["2","18","36"] with
                // 36 moves to 18.
                if (SurasArray.length > 0) {
                    for (int i1 = 0; i1 < SurasArray.length; i1++) {
                        if (Integer.parseInt(SurasArray[i1]) == audioIndex) {

                            if (i1 != 0)
                                audioIndex = Integer.parseInt(SurasArray[i1 - 1]);
                        }
                    }
                }

                SharedPreferences.Editor mPrefsEditor = getSharedPreferences("STREAM1", Context.MODE_PRIVATE).edit();
                mPrefsEditor.putInt("audioIndex", audioIndex);
                mPrefsEditor.apply();

                initMediaPlayer();
                sendMessageToActivity(11);
            }
        }
    }

    /**
     * Sends an in-process broadcast that always carries the code and the current track. Code 0
     * adds playing true, code 1 adds playing false with duration and position, and code 2 adds
     * duration and position.
     */
    public final void sendMessageToActivity(int messageID) {
        Intent intent = new Intent("from_service_to_activity_offline");
        intent.putExtra("service_type", messageID);
        intent.putExtra("currentFile", audioIndex);
        if (messageID == 0) intent.putExtra("playing", true);
        else if (messageID == 1) {
            try {
                // A failure here, e.g. with no player, keeps the last known seconds value.
                mCurrentPosition = (mediaPlayer.getCurrentPosition() / 1000);
            } catch (Exception ignored) {}
            intent.putExtra("playing", false);
            intent.putExtra("mediaDuration", mediaDuration);
            intent.putExtra("mediaPosition", mCurrentPosition);
        }
        else if (messageID == 2) {
            intent.putExtra("mediaDuration", mediaDuration);
            intent.putExtra("mediaPosition", mCurrentPosition);
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    /**
     * Runs after a failed load: sends code 5, then checks the expansion file with
     * Helpers.doesFileExist. If that check fails it releases the service and sends code 6;
     * otherwise it checks the CRC of every entry. When all match, the load is retried from the OBB
     * path; on a mismatch or read error it releases and sends code 7.
     */
    public final void validate_check() {
        sendMessageToActivity(5);

        if (!Helpers.doesFileExist(this, Helpers.getExpansionAPKFileName(this), 160248370L, false)) {
            release_service();
            sendMessageToActivity(6);
            return;
        }

        // Verify the CRC of every entry in the expansion file.
        boolean valid = false;
        String expansionAPKFileName = Helpers.getExpansionAPKFileName(this);
        if (Helpers.doesFileExist(this, expansionAPKFileName, 160248370L, false)) {
            String saveFileName = Helpers.generateSaveFileName(this, expansionAPKFileName);
            // Reads in chunks of 262144 bytes (256 KiB).
            byte[] buffer = new byte[262144];
            try {
                ZipResourceFile zipFile = new ZipResourceFile(saveFileName);
                ZipResourceFile.ZipEntryRO[] allEntries = zipFile.getAllEntries();
                float averageSpeed = 0.0f;
                valid = true;
                for (ZipResourceFile.ZipEntryRO entry : allEntries) {
                    // Entries whose stored CRC is -1 are not checked.
                    if (entry.mCRC32 != -1L) {
                        long length = entry.mUncompressedLength;
                        CRC32 crc = new CRC32();
                        DataInputStream stream = null;
                        try {
                            stream = new DataInputStream(zipFile.getInputStream(entry.mFileName));
                            long startTick = SystemClock.uptimeMillis();
                            while (length > 0L) {
                                // Chunk size is the smaller of the remaining length and the
                                // buffer, e.g. 600000 bytes is read as 262144, 262144 and 75712.
                                int seek = (int) (length > buffer.length ? buffer.length : length);
                                stream.readFully(buffer, 0, seek);
                                crc.update(buffer, 0, seek);
                                length -= seek;
                                long currentTick = SystemClock.uptimeMillis();
                                long timePassed = currentTick - startTick;
                                if (timePassed > 0L) {
                                    float currentSpeedSample = (float) seek / timePassed;
                                    if (averageSpeed != 0.0f) {
                                        // Exponential moving average of bytes per millisecond,
                                        // giving each new sample a weight of 0.5%.
                                        averageSpeed = averageSpeed * 0.995f + currentSpeedSample * 0.005f;
                                    } else {
                                        averageSpeed = currentSpeedSample;
                                    }
                                }
                                startTick = currentTick;
                            }
                        } finally {
                            if (stream != null) {
                                stream.close();
                            }
                        }
                        // The first mismatch marks the file invalid and stops checking.
                        if (crc.getValue() != entry.mCRC32) {
                            valid = false;
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                valid = false;
            }
        }

        if (valid) {
            Context context = getApplicationContext();
            try {
                // Retries the load straight from the main OBB path; any exception is ignored, and
                // no failure code is sent.
                afd = new ZipResourceFile(context.getObbDir() + "/main.8." + context.getPackageName() + ".obb")
                        .getAssetFileDescriptor(getfileName(audioIndex));
                if (afd != null) {
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    mediaPlayer.prepareAsync();

                    expansionFile = null;
                }
            } catch (Exception ignored) {
            }
            return;
        }

        release_service();
        sendMessageToActivity(7);
    }
    /**
     * Leaves the foreground and removes the notification, abandons focus, clears the STREAM1 store
     * and stops the tick. The player, the receiver and the service itself are left running.
     */
    public final void release_service() {
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyManager.cancel(-908767821);
        stopForeground(true);
        removeAudioFocus();
        SharedPreferences stream1 = getApplicationContext().getSharedPreferences("STREAM1", Context.MODE_PRIVATE);
        SharedPreferences.Editor mPrefsEditor = stream1.edit();
        mPrefsEditor.clear();
        mPrefsEditor.commit();
        afd = null;

        remove_handler();
        expansionFile = null;
    }
    public final void setState(int state) {

        long currentPosition;
        // Reports the real position only while playing; otherwise it publishes 0.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            currentPosition = mediaPlayer.getCurrentPosition();
        }
        else currentPosition = 0;
        // Every state is published with the same full action set and a speed of 1.0.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(state, currentPosition, 1.0f)
                .setActions(
                        PlaybackStateCompat.ACTION_STOP
                                | PlaybackStateCompat.ACTION_PAUSE
                                | PlaybackStateCompat.ACTION_PLAY
                                | PlaybackStateCompat.ACTION_REWIND
                                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                                | PlaybackStateCompat.ACTION_FAST_FORWARD
                )
                .build());
    }
}
