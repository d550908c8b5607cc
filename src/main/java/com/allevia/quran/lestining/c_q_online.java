/*
 * Plays a list of audio tracks from a started foreground service. A PLAY_NEW_MEDIA intent builds
 * the list with SongsManager; later start intents, media-session callbacks, media buttons, the
 * noisy-audio receiver and audio-focus changes all go through pauseMedia, resumeMedia, playMedia,
 * skipToNext and skipToPrevious. Those methods share one MediaPlayer, the index into songsList and
 * resumePosition. They keep three outputs in step: the notification under one id (playing or
 * paused style), the media session's state and metadata, and local broadcasts carrying an integer
 * service_type. initMediaPlayer only prepares a track asynchronously; onPrepared then calls
 * playMedia to start it, and onCompletion decides from the repeat and Shuffle flags what plays
 * next.
 */
package com.allevia.quran.lestining;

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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.session.MediaButtonReceiver;

import com.allevia.hwarch.R;
import com.allevia.quran.App;
import com.allevia.quran.SongsManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every MediaPlayer and audio-focus callback lands on this one object, so they all read and write
 * the same fields without locking. LocalBinder declares no members, so clients control playback by
 * sending start intents to onStartCommand rather than through binding.
 */
public class c_q_online extends Service implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener,
        AudioManager.OnAudioFocusChangeListener {
    /**
     * The playing and paused notifications both use this id, so posting one replaces the other.
     * startForeground, notify and cancel all act on this same entry.
     */
    private static final int NOTIFICATION_ID = 781657695;
    /**
     * Created once in onCreate and released in onDestroy. setState, updateMetaData and both
     * notification styles read it, so it must exist before any of them runs.
     */
    MediaSessionCompat mediaSession;
    /**
     * Taken in onCreate, taken again in initMediaPlayer if it is no longer held, and released in
     * onDestroy.
     */
    WifiManager.WifiLock wifiLock;
    // Binder given to clients
    private final LocalBinder iBinder = new LocalBinder();
    /**
     * Position in songsList of the current track. It is set from the RecitesAYA extra and moved by
     * the skip methods, which keep it between 0 and size-1 whenever the list is not empty.
     */
    int currentSongIndex = 0;
    /**
     * Entries are read by key: songPath becomes the data source and songTitle the text shown in
     * the notification and in broadcasts. The whole list is replaced on PLAY_NEW_MEDIA and rebuilt
     * when found empty.
     */
    ArrayList<HashMap<String, String>> songsList = new ArrayList<>();
    SongsManager songManager;
    private AudioManager audioManager_C_Q_online;
    /**
     * Kept from the last PLAY_NEW_MEDIA intent so the playlist can be rebuilt later from the same
     * inputs, and written to the crash log when an error occurs.
     */
    private String RecitesServer;
    private String Web_link;
    /**
     * Decoded once in onCreate. If decoding fails it stays null, and the notifications are then
     * posted without a large icon.
     */
    private Bitmap mNotificationIcon;
    // Media player
    private MediaPlayer mediaPlayer;
    //Used to pause/resume MediaPlayer
    private int resumePosition;
    /**
     * Each builder is created on first use and then reused. Only the large icon, ticker and
     * content text change after that; the action buttons stay as they were set at creation.
     */
    private NotificationCompat.Builder notificationBuilder =null;
    private NotificationCompat.Builder pausedNotificationBuilder =null;
    private NotificationManager notificationManager = null;
    // Handler to updateChrono chrono in user interface
    private Handler handler;
    // to Know the time Media Player Running
    private int mCurrentPosition;
    /**
     * Held in whole seconds, as is mCurrentPosition, while resumePosition is in milliseconds. For
     * example, a track of 125500 ms gives 125.
     */
    private int mediaDuration;
    /**
     * Passed unchanged to SongsManager.getPlayList. The empty defaults are replaced by
     * PLAY_NEW_MEDIA extras, and getStringExtra returns null for an extra the sender left out.
     */
    private String Suralist = "";
    private String SDPath = "";
    /**
     * repeat replays the same index when a track completes. When repeat is off, Shuffle advances
     * with skipToNext. loop lets both skip methods wrap at either end. All three are read from
     * preferences in onCreate, and only repeat can change afterwards, through
     * ACTION_UPDATE_REPEAT.
     */
    private boolean repeat = false;
    /**
     * Guards the session and channel setup so it runs at most once per instance.
     */
    private boolean mediasession_initiated =false;
    private boolean Shuffle = true;
    private boolean loop = false;
    SharedPreferences preferences;
    /**
     * Set when playback starts and cleared by a user pause, a stop or a completion. A focus loss
     * pauses without clearing it, so AUDIOFOCUS_GAIN restarts only audio that focus interrupted,
     * never audio the user paused.
     */
    private boolean should_continue_playing=true;
    /**
     * Stops setUpAsForeground from running again while the service is already in the foreground;
     * onDestroy resets it.
     */
    private boolean isSetupAsForeground=false;
    /**
     * Registered in onCreate and unregistered in onDestroy. unregisterReceiver throws if the
     * receiver is not registered, so the two calls must stay paired.
     */
    private  NoisyAudioStreamReceiver noisyAudioStreamReceiver;
    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        //Invoked indicating buffering status of a media resource being streamed over the network.
    }
    /**
     * Runs once per instance, before any onStartCommand. It reads the mode flags, takes the Wi-Fi
     * lock, builds the media session, creates the channel and goes foreground at once. No track is
     * loaded yet, so the first notification has no content text.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (mNotificationIcon==null){
            try {
                // Scaling to the bitmap's own width and height keeps the original size. Any
                // exception or out-of-memory error is swallowed and leaves the icon null.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher);
                mNotificationIcon = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
            }catch (Exception | OutOfMemoryError e){

            }
        }
        noisyAudioStreamReceiver = new NoisyAudioStreamReceiver();
        // Pauses playback when audio output is about to become noisy, for example when headphones
        // are unplugged.
        registerReceiver(noisyAudioStreamReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing keys default to shuffle on and to repeat and loop off.
        Shuffle=preferences.getBoolean("Shuffle",true);
        repeat=preferences.getBoolean("repeat",false);
        loop=preferences.getBoolean("loop",false);

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // High-performance mode keeps Wi-Fi at full speed while the screen is off, so a streamed
        // track does not stall.
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "QuranAudioLock");
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }

       // Start a new Media Session
        if (!mediasession_initiated) {
            mediasession_initiated = true;
            // Names MediaButtonReceiver as the component for media-button intents, so hardware
            // buttons reach this session.
            ComponentName mediaButtonReceiver = new ComponentName(this, MediaButtonReceiver.class);
            mediaSession = new MediaSessionCompat(getApplicationContext(), "c_q_online", mediaButtonReceiver, null);

            // Enable callbacks from MediaButtons and TransportControls
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                    MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            // Set an initial paused PlaybackState
            PlaybackStateCompat stateBuilder = new PlaybackStateCompat.Builder()
                    .setActions(
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                    .setState(PlaybackStateCompat.STATE_PAUSED, 0L, 0.0f)
                    .build();
            // The session is made active before its first state is set. setState later replaces
            // this initial state, which offers only skip-to-previous, with play, stop, pause and
            // both skips.
            mediaSession.setActive(true);
            mediaSession.setPlaybackState(stateBuilder);
            // Session transport controls call the same methods the start intents use. Seek and
            // stop requests are accepted but do nothing.
            mediaSession.setCallback(new MediaSessionCompat.Callback() {

                @Override
                public void onPlay() {
                    // Calls resumeMedia rather than playMedia, so audio focus is requested and a
                    // missing player is created first.
                    resumeMedia();
                }
                @Override
                public void onSeekTo(long pos) {
                    //do nothing
                }

                @Override
                public void onPause() {
                    // Does nothing if audio is not playing.
                    pauseMedia();
                }

                @Override
                public void onSkipToNext() {
                    skipToPrevious();
                }

                @Override
                public void onSkipToPrevious() {
                    skipToNext();
                }

                @Override
                public void onStop() {
                    //do nothing
                }

                // Acts only on the first ACTION_DOWN of a key, so holds and key-ups do not repeat
                // the action. A key handled here is not passed on: the default handling would
                // dispatch it to the callbacks above a second time.
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonEventIntent) {
                    String intentAction = mediaButtonEventIntent.getAction();
                    // Intents that are not media-button intents, and button intents that carry no
                    // key event, go straight to the default handling.
                    if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                        return super.onMediaButtonEvent(mediaButtonEventIntent);
                    }

                    KeyEvent event = mediaButtonEventIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    if (event == null) {
                        return super.onMediaButtonEvent(mediaButtonEventIntent);
                    }

                    int keycode = event.getKeyCode();
                    int action = event.getAction();
                    if (event.getRepeatCount() == 0 && action == KeyEvent.ACTION_DOWN) {
                        switch (keycode) {
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                if (mediaPlayer != null) {
                                    if (isPlaying()) {
                                        // pauseMedia saves resumePosition before pausing.
                                        // updateMetaData then runs with isPlaying false, so the
                                        // metadata carries no duration.
                                        playbackAction(1);
                                        pauseMedia();
                                        updateMetaData();
                                    } else { //Resume
                                        playbackAction(0);
                                        // Uses playMedia, not resumeMedia, so no audio-focus
                                        // request is made here. Playback restarts at
                                        // resumePosition if that point lies inside the track.
                                        playMedia();
                                    }
                                }
                                // Returns true even when there is no player, so the key is
                                // consumed either way.
                                return true;
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                skipToPrevious();
                                return true;
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                skipToNext();
                                return true;
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                pauseMedia();
                                return true;
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                resumeMedia();
                                return true;
                        }
                    }
                    // Other key codes, repeats and key-ups go to the default handling.
                    return super.onMediaButtonEvent(mediaButtonEventIntent);
                }

            }, null);
            // Notification channels exist only from API 26 on. IMPORTANCE_LOW and a null sound
            // keep the ongoing notification silent. The channel id must match the id both
            // notification builders are given.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName  = getString(R.string.app_name);
                NotificationChannel chan = new NotificationChannel("com.allevia.quran", channelName, NotificationManager.IMPORTANCE_LOW);
                chan.setSound(null,null);
                if (notificationManager.getNotificationChannel(channelName)==null) {
                    notificationManager.createNotificationChannel(chan);
                }
            }
        }
        // Goes foreground before any track is loaded; notification_title is still null at this
        // point.
        if (!isSetupAsForeground)
            setUpAsForeground();
    }
    /**
     * Dispatches on the intent action, compared without regard to case. An intent with no action
     * does nothing. An unrecognised action is passed to MediaButtonReceiver.handleIntent.
     * START_NOT_STICKY means the system does not recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Listen for new Sura/Aya index
        if (intent==null){
            // A null intent stops the service only when nothing is playing; during playback it is
            // ignored.
            if (!isPlaying()) {
                stopSelf();
            }
        }else
            if (intent.getAction()!=null) {
                String action = intent.getAction();
                // Replaces the playlist and position and plays the new item, also when a player
                // already exists. RecitesAYA must be a valid index into the new list, or the title
                // lookup below throws.
                if (action.equalsIgnoreCase("PLAY_NEW_MEDIA")) {
                    RecitesServer = intent.getStringExtra("RecitesServer");
                    Suralist = intent.getStringExtra("Suralist");
                    SDPath = intent.getStringExtra("SDPath");
                    Web_link = intent.getStringExtra("Web_link");
                    // A new SongsManager builds the list from the four extras, and the previous
                    // list and index are dropped.
                    songManager = new SongsManager(0);
                    songsList = songManager.getPlayList(this, RecitesServer, Suralist, SDPath, Web_link);
                    currentSongIndex = intent.getIntExtra("RecitesAYA", 0);
                    notification_title = songsList.get(currentSongIndex).get("songTitle");
                    // With an existing player, _stopMedia clears the resume point and the ticker,
                    // then initMediaPlayer resets and reloads the player. Without a player,
                    // resumeMedia also requests focus and goes foreground before creating one. In
                    // both cases playback starts from onPrepared.
                    if (mediaPlayer != null) {
                        _stopMedia();
                        initMediaPlayer();
                    } else
                        resumeMedia();
                } else if (action.equalsIgnoreCase("com.allevia.quran.ACTION_PLAY_Online")) {
                    resumeMedia();
                } else if (action.equalsIgnoreCase("com.allevia.quran.ACTION_PAUSE")) {
                    pauseMedia();
                } else if (action.equalsIgnoreCase("com.allevia.quran.ACTION_NEXT_Online")) {
                    skipToNext();
                } else if (action.equalsIgnoreCase("com.allevia.quran.ACTION_PREVIOUS_Online")) {
                    skipToPrevious();
                } else if (action.equalsIgnoreCase("com.allevia.quran.ACTION_PLAY_PAUSE_Online")) {
                    // Toggles play and pause. This is the same as the media-button toggle except
                    // that the metadata is not refreshed.
                    if (mediaPlayer != null) {
                        if (isPlaying()) {
                            playbackAction(1);
                            pauseMedia();
                        } else { //Resume
                            playbackAction(0);
                            playMedia();
                        }
                    }
                } else if (action.equalsIgnoreCase("com.allevia.quran.ACTION_UPDATE_REPEAT")) {
                    // Defaults to false when the extra is missing. The new value is not saved to
                    // preferences here.
                    repeat = intent.getBooleanExtra("repeat", false);
                } else if (action.equalsIgnoreCase("com.allevia.quran.ACTION_SEEK")) {
                    int newPositionTrack = intent.getIntExtra("seekPosition", mCurrentPosition);
                    // Without a player the seek is ignored. A playing player seeks at once. A
                    // paused one is resumed, and resumeMedia seeks to the new resumePosition right
                    // after start.
                    if (mediaPlayer != null) {
                        resumePosition = newPositionTrack;
                        if (isPlaying())
                            mediaPlayer.seekTo(resumePosition);
                        else
                            resumeMedia();
                    }
                } else if (action.equalsIgnoreCase("com.allevia.quran.ACTION_STATUS_UPDATE")) {
                    // Lets an activity learn the current state. It sends code 1 with position and
                    // duration when not playing, or code 0 when playing.
                    if (mediaPlayer != null) {
                        if (!isPlaying()) {
                            sendMessageToActivity(1); //pause
                        } else {
                            sendMessageToActivity(0); //play
                        }
                        updateMetaData();
                    }
                } else if (action.equalsIgnoreCase("com.allevia.quran.ACTION_STOP_Online")) {
                    // Only broadcasts code 8; the player is not touched here.
                    sendMessageToActivity(8); //stop
                } else if (action.equalsIgnoreCase("com.allevia.quran.ACTION_STOP_SELF_Online")) {
                    stopSelf();
                } else
                    MediaButtonReceiver.handleIntent(mediaSession, intent);
            }
        return START_NOT_STICKY;
    }
    @Override
    public void onDestroy() {
        // Leaving the foreground first means the service can tear down without its ongoing
        // notification still pinned.
        stopForeground(true);
        isSetupAsForeground=false;
        if (mediaPlayer != null) {
            try {
                // reset and release run on one background thread. shutdown lets the queued task
                // finish but accepts no new tasks.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                });
                executor.shutdown();
            }catch (Exception e){
            }
            // Deactivated only when a player existed; the session is released further down in
            // every case.
            mediaSession.setActive(false);
        }
        if (wifiLock.isHeld())
            wifiLock.release();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        stopForeground(true);
        FirebaseCrashlytics.getInstance().log("C_Q_online AUDIOFOCUS_ removed");
        try{
            if (audioManager_C_Q_online!=null)
                audioManager_C_Q_online.abandonAudioFocus(this);
        }catch(Exception e){

        }
        // Pairs with the registration in onCreate.
        unregisterReceiver(noisyAudioStreamReceiver);
        remove_handler();
        try{
            mediaSession.release();
        }catch (Exception e){

        }
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    /**
     * Logs the failure context to the crash log, tells the activity about the failure and stops
     * the player. It sends code 13 when the device is offline and the current track's path starts
     * with http, and code 5 for any other failure. Returning false makes MediaPlayer call
     * onCompletion as well, so repeat or Shuffle may still start another track.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        FirebaseCrashlytics.getInstance().log("C_Q_online mp what" + what + " extra is " + extra);
        FirebaseCrashlytics.getInstance().log(" c_q_online RecitesServer " + RecitesServer);
        FirebaseCrashlytics.getInstance().log(" c_q_online currentSongIndex " + currentSongIndex);
        FirebaseCrashlytics.getInstance().log(" c_q_online SDPath " + SDPath);
        FirebaseCrashlytics.getInstance().log(" c_q_online Web_link " + Web_link);
        if (songsList.size()>0)
            FirebaseCrashlytics.getInstance().log(" c_q_online songPath " + songsList.get(currentSongIndex).get("songPath"));
        else
            FirebaseCrashlytics.getInstance().log(" c_q_online songlist size is zero " );

        if (!App.isConnected(c_q_online.this) && songsList.get(currentSongIndex).get("songPath").startsWith("http")) {
            sendMessageToActivity(13);
            if (!App.isConnected(c_q_online.this))
                FirebaseCrashlytics.getInstance().log("C_Q_online onError not connected");
            else
                FirebaseCrashlytics.getInstance().log("C_Q_online onError file is local");
        } else {
            sendMessageToActivity(5);
        }
        _stopMedia();
        // Adds a named log line only for these three error codes.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                FirebaseCrashlytics.getInstance().log("C_Q_online media error MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                FirebaseCrashlytics.getInstance().log("C_Q_online media error MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                FirebaseCrashlytics.getInstance().log("C_Q_online media error MEDIA_ERROR_UNKNOWN");
                FirebaseCrashlytics.getInstance().log(" c_q_online currentSongIndex " + currentSongIndex);
                break;
        }
        return false;
    }
    /**
     * Called at the end of a track and also after onError returns false. It resets the UI,
     * notification and session to a stopped, paused state. Then repeat reloads the same index;
     * otherwise Shuffle moves on with skipToNext; with neither set, playback stays stopped.
     */
    @Override
    public void onCompletion(MediaPlayer mp) { 
        if (mediaPlayer != null) {
            if (isPlaying()) {
                mediaPlayer.seekTo(0);
                mediaPlayer.stop();
            } else {
                mCurrentPosition = 0;
                FirebaseCrashlytics.getInstance().log("C_Q_online stopMedia() not playing");
            }
            sendMessageToActivity(3); //Completed
            resumePosition = 0;
            remove_handler();
            should_continue_playing=false;
            pauseNotification();
            setState(PlaybackStateCompat.STATE_PAUSED);
        }
        if (repeat) {
            // initMediaPlayer resets the existing player and prepares the same index again, so the
            // track replays from the start.
            initMediaPlayer();
        } else
            if (Shuffle)
                skipToNext();
    }
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }
    /**
     * Fires after prepareAsync in initMediaPlayer. The player now exists, so playMedia starts it
     * unless a call is active or audio is already playing.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        playMedia();
    }
    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }
    public final class LocalBinder extends Binder {
    }
    /**
     * Reports false for a missing player and for a player whose isPlaying throws, such as one in
     * an invalid state, so callers can query at any time.
     */
    public boolean isPlaying(){
        boolean playing =false;
        try {
            if (mediaPlayer!=null) {
                playing=mediaPlayer.isPlaying();
            }
        } catch (Exception ignored) {}
        return playing;
    }
    /**
     * Cancels the position ticker by dropping every pending callback and nulling the handler, so
     * the next check_handler starts a fresh loop.
     */
    private void remove_handler(){
        if (handler!=null) {
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
    }
    /**
     * Posts a runnable that re-posts itself every 1000 ms. On each run it stores the position in
     * whole seconds (83400 ms becomes 83) and broadcasts code 2, but only while audio plays and an
     * activity is visible. Each call adds another loop to the same handler, so remove_handler must
     * run between two calls to keep a single ticker.
     */
    private void check_handler(){
        if (handler==null)
            handler= new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer!=null && App.activityVisible) {
                    if (isPlaying()) {
                        mCurrentPosition = mediaPlayer.getCurrentPosition() / 1000;
                        sendMessageToActivity(2);
                    }
                }
                handler.postDelayed(this, 1000);
            }
        });
    }
    /**
     * On first use, creates the player with this service as its listener and a partial wake lock;
     * otherwise resets the existing player to idle. It then sets the current track as the data
     * source and starts asynchronous preparation. Playback begins later, in onPrepared. An empty
     * list is first rebuilt from the stored server, list, path and link values.
     */
    private void initMediaPlayer() {
        if (mediaPlayer == null)	{
            mediaPlayer = new MediaPlayer();
       //  Set up MediaPlayer event listeners
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            if (!wifiLock.isHeld()) wifiLock.acquire();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }else {
            try {
                // reset returns the player to the idle state that setDataSource requires; any
                // error from reset is ignored.
                mediaPlayer.reset();
            }catch (Exception e){
            }
        }
        try {
            // mediaFile is filled only when the list had to be rebuilt. It then serves as the
            // fallback data source if the first setDataSource call throws.
            String mediaFile = "";
            // Load the playlist when it is still empty
            if (songsList==null || songsList.size()==0){
                songManager = new SongsManager(0);
                songsList = songManager.getPlayList(this, RecitesServer, Suralist, SDPath, Web_link);
                if (songsList != null && songsList.size() != 0)
                    mediaFile = songsList.get(currentSongIndex).get("songPath");
            }
            try {
                mediaPlayer.setDataSource(songsList.get(currentSongIndex).get("songPath"));
            }catch (Exception e){
                mediaPlayer.setDataSource(mediaFile);
            }
            // Returns immediately; onPrepared or onError follows later.
            mediaPlayer.prepareAsync();
            notification_title = songsList.get(currentSongIndex).get("songTitle");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts the position ticker on every path. It then creates a missing player, in which case
     * onPrepared calls back into this method, or starts a prepared one. It broadcasts code 7
     * instead when a phone call is active or audio is already playing.
     */
    private void playMedia() {
        check_handler();
        if (mediaPlayer == null)
            initMediaPlayer();
        else
            if (isCallActive(c_q_online.this) || isPlaying())
                sendMessageToActivity(7);
            else {
                mediaPlayer.start();
                setState(PlaybackStateCompat.STATE_PLAYING);
                mediaDuration = mediaPlayer.getDuration() / 1000;
                should_continue_playing=true;
                // resumePosition is in milliseconds and mediaDuration in seconds, so the duration
                // is multiplied by 1000 before the comparison. On a 300 s track, 120000 ms is
                // below 300000 and is applied; 0 after a stop seeks to the start; a point past the
                // end is skipped.
                if (resumePosition < (mediaDuration * 1000))
                    mediaPlayer.seekTo(resumePosition);
                if (App.activityVisible) {
                    sendMessageToActivity(0);
                }
                updateNotification();
                updateMetaData();
            }
    }
    /**
     * Stops and rewinds a playing player, clears the resume point, stops the ticker and broadcasts
     * code 3. A paused player is not stopped, but this bookkeeping still runs. The player is kept,
     * not released, so initMediaPlayer can reset and reuse it.
     */
    private void _stopMedia() {
        if (mediaPlayer == null) return;
        if (isPlaying()) {
            mediaPlayer.seekTo(0);
            mediaPlayer.stop();
        }
        sendMessageToActivity(3); //Completed
        resumePosition = 0;
        remove_handler();
        should_continue_playing=false;
    }
    /**
     * Has no effect unless audio is playing. It saves the position in milliseconds for
     * resumeMedia, switches the notification and session to paused, and clears
     * should_continue_playing.
     */
    private void pauseMedia() {
        if (isPlaying()) {
            should_continue_playing=false;
            resumePosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            if (App.activityVisible)
                sendMessageToActivity(1); //pause
            pauseNotification();
            remove_handler();
            setState(PlaybackStateCompat.STATE_PAUSED);
        }
    }
    /**
     * Requests audio focus on every call and makes sure the service is in the foreground. It then
     * builds a player, with playback following from onPrepared, or restarts the existing one at
     * resumePosition. It returns early during a phone call or when audio is already playing; the
     * focus request has been made by then.
     */
    private void resumeMedia() {
        // Request audio focus for playback
        FirebaseCrashlytics.getInstance().log("C_Q_online AUDIOFOCUS_ requested");
        audioManager_C_Q_online = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager_C_Q_online.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (!isSetupAsForeground)
            setUpAsForeground();
        if (mediaPlayer == null) {
            initMediaPlayer();
        }else{
            if (isCallActive(c_q_online.this) || isPlaying())
                return;
            // Continue playback from where it left off
            mediaPlayer.start();
            mediaPlayer.seekTo(resumePosition);
            mediaPlayer.setVolume(1.0f, 1.0f);
            should_continue_playing=true;
            updateNotification();
            if (App.activityVisible)
                sendMessageToActivity(0);
            check_handler();
            setState(PlaybackStateCompat.STATE_PLAYING);
        }
    }
    /**
     * Publishes the given state together with the full set of transport actions. The position is
     * read only while playing and is reported as 0 in any other state; the speed is always 1.
     */
    private void setState(int state){
        long currentPosition =0;
        if (mediaPlayer!=null && mediaPlayer.isPlaying())
            currentPosition = mediaPlayer.getCurrentPosition();
        PlaybackStateCompat playbackstateCompat = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_STOP |
                        PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .setState(state, currentPosition, 1)
                .build();
        mediaSession.setPlaybackState(playbackstateCompat);
    }
    /**
     * Builds a PendingIntent that starts this service with an action handled in onStartCommand.
     * The action number is also the request code, so each action gets its own PendingIntent and
     * none overwrites another. Any other number gives an intent with no action, which
     * onStartCommand ignores.
     */
    private PendingIntent playbackAction(int actionNumber) {
        Intent playbackAction = new Intent(this, c_q_online.class);
        switch (actionNumber) {
            case 0:
                // Play
                playbackAction.setAction("com.allevia.quran.ACTION_PLAY_Online");
                return PendingIntent.getService(this, actionNumber, playbackAction, PendingIntent.FLAG_IMMUTABLE);
            case 1:
                // Pause
                playbackAction.setAction("com.allevia.quran.ACTION_PAUSE");
                return PendingIntent.getService(this, actionNumber, playbackAction, PendingIntent.FLAG_IMMUTABLE);
            case 2:
                // Next track
                playbackAction.setAction("com.allevia.quran.ACTION_NEXT_Online");
                return PendingIntent.getService(this, actionNumber, playbackAction, PendingIntent.FLAG_IMMUTABLE);
            case 3:
                // Previous track
                playbackAction.setAction("com.allevia.quran.ACTION_PREVIOUS_Online");
                return PendingIntent.getService(this, actionNumber, playbackAction, PendingIntent.FLAG_IMMUTABLE);
            case 4:
                playbackAction.setAction("com.allevia.quran.ACTION_STOP_Online");
                return PendingIntent.getService(this, actionNumber, playbackAction, PendingIntent.FLAG_IMMUTABLE);
            default:
                break;
        }
        return PendingIntent.getService(this, actionNumber, playbackAction, PendingIntent.FLAG_IMMUTABLE);
    }
    /**
     * Title of the current track. It appears as the notification text, the session artist and the
     * songTitle extra of every broadcast, and is null until a track is chosen.
     */
    private String notification_title;
    /**
     * Posts the playing-style notification through startForeground. The builder and its four
     * actions are made only once; later calls refresh only the large icon, ticker and content
     * text. Tapping or dismissing the notification opens b_q_online.
     */
    private void setUpAsForeground() {
        // The playing style shows a pause button, so the middle action is pause.
        PendingIntent playPauseAction = playbackAction(1);
        // Create notification default intent.
        Context context = getApplicationContext();
        Intent intent = new Intent(context, b_q_online.class);
        // Reaches the running player instead of starting an empty one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // pauseNotification builds this same intent with request code 0, so both notifications
        // share one PendingIntent, and FLAG_UPDATE_CURRENT keeps it current.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        if (notificationBuilder==null) {
            notificationBuilder = new NotificationCompat.Builder(context, "com.allevia.quran");
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            notificationBuilder.setOngoing(true);//avoid swipe to delete
            notificationBuilder.setContentTitle(getString(R.string.app_name));
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setDeleteIntent(pendingIntent);
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            //Add playback actions
            notificationBuilder.addAction(R.drawable.ic_skip_previous_black_18dp, "", playbackAction(2));
            notificationBuilder.addAction(R.drawable.ic_pause_black_18dp, "", playPauseAction);
            notificationBuilder.addAction(R.drawable.ic_skip_next_black_18dp, "", playbackAction(3));
            notificationBuilder.addAction(R.drawable.ic_stop_black_18dp, "", playbackAction(4));
            //need to show all 3 buttons
            notificationBuilder.setShowWhen(false);
            notificationBuilder.setWhen(0L);
            androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
            // The compact view shows the first three actions; stop appears only in the expanded
            // view.
            mediaStyle.setShowActionsInCompactView(0,1,2);
            // The session token ties the notification's controls to this media session.
            mediaStyle.setMediaSession(mediaSession.getSessionToken());
            notificationBuilder.setStyle(mediaStyle);
        }
        if (mNotificationIcon!=null)
            notificationBuilder.setLargeIcon(mNotificationIcon);
        notificationBuilder.setTicker(getString(R.string.app_name));
        notificationBuilder.setContentText(notification_title);
        startForeground(NOTIFICATION_ID, notificationBuilder.build());
        isSetupAsForeground=true;
    }

    public final class NoisyAudioStreamReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pauses and then broadcasts code 4 even when nothing was playing, because pauseMedia
            // simply does nothing in that case.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // Pause audio
                pauseMedia();
                sendMessageToActivity(4); //audiobecomingnoisy
            }
        }
    }
    /**
     * On gain, playback resumes only if it was running before focus was lost, no call is active
     * and nothing is playing. Both permanent and transient losses pause it. Ducking changes
     * nothing.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                FirebaseCrashlytics.getInstance().log("C_Q_online AUDIOFOCUS_GAIN");
                if (mediaPlayer == null) {
                    initMediaPlayer();
                } else if (!isCallActive(c_q_online.this) && !isPlaying() && should_continue_playing)
                    resumeMedia();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                FirebaseCrashlytics.getInstance().log("C_Q_online AUDIOFOCUS_LOSS");
                // Handled like a transient loss: playback is paused
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                FirebaseCrashlytics.getInstance().log("C_Q_online AUDIOFOCUS_LOSS_TRANSIENT");
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                if (isPlaying()){
                    // Unlike pauseMedia, this path keeps should_continue_playing set, leaves the
                    // ticker running and sends no broadcast, so a later gain can restart the track
                    // where it stopped.
                    resumePosition = mediaPlayer.getCurrentPosition();
                    mediaPlayer.pause();
                    pauseNotification();
                    setState(PlaybackStateCompat.STATE_PAUSED);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                FirebaseCrashlytics.getInstance().log("C_Q_online AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                // Lost focus for a short time, but it's ok to keep playing
                break;
        }
    }
    /**
     * Update the metadata when a new sound is added,
     * or when playback state changes
     */
    private void updateMetaData() {
        // The app name is used as the title and the track title as the artist. The duration in
        // milliseconds is added only while playing, so a paused session shows none.
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, getString(R.string.app_name));
        builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, notification_title);
        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "");
        if (isPlaying())
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, mediaPlayer.getDuration());
        mediaSession.setMetadata(builder.build());
    }
    /**
     * At index 0, loop wraps to the last track.
     */
    private void skipToPrevious(){
        // Moves back one track: stops the current one first, then prepares the new index. It
        // broadcasts 11 after a normal step and 10 after wrapping with loop. At index 0 without
        // loop it only broadcasts 12 and leaves playback as it is.
        if (currentSongIndex > 0) {
            _stopMedia();
            currentSongIndex = currentSongIndex-1;
            initMediaPlayer();
            sendMessageToActivity(11);
        }else if (loop){
            _stopMedia();
            currentSongIndex = songsList.size()-1;
            initMediaPlayer();
            sendMessageToActivity(10);
        }
        else
            sendMessageToActivity(12);
    }

    private void skipToNext(){
        // Advances one track, or wraps to index 0 when loop is set. It broadcasts 9 after a step,
        // 12 after a wrap and 10 at the end without loop. For example, with three tracks, index 2
        // and loop off, 2 < 2 fails and only code 10 is sent.
        if (currentSongIndex < (songsList.size() - 1)) {
             currentSongIndex = currentSongIndex+1;
            _stopMedia();
            initMediaPlayer();
            sendMessageToActivity(9);
        }else if (loop){
            _stopMedia();
            currentSongIndex = 0;
            initMediaPlayer();
            sendMessageToActivity(12);
        }
        else
            sendMessageToActivity(10);

    }
    /**
     * Refreshes the title from the current index and reposts the playing notification. If the
     * lookup throws and the list is empty, the playlist is rebuilt from the stored inputs and
     * logged. If it throws while the list is not empty, the old title is kept.
     */
    private void updateNotification (){
        try {
            notification_title = songsList.get(currentSongIndex).get("songTitle");
        }catch (Exception e){
            if (songsList==null || songsList.size()==0){
                songManager = new SongsManager(0);
                FirebaseCrashlytics.getInstance().log(" c_q_online RecitesServer " + RecitesServer);
                FirebaseCrashlytics.getInstance().log(" c_q_online currentSongIndex " + currentSongIndex);
                FirebaseCrashlytics.getInstance().log(" c_q_online SDPath " + SDPath);
                FirebaseCrashlytics.getInstance().log(" c_q_online Web_link " + Web_link);
                songsList = songManager.getPlayList(this, RecitesServer, Suralist, SDPath, Web_link);
                notification_title = songsList.get(currentSongIndex).get("songTitle");
            }
        }
        if (notificationBuilder !=null) {
            notificationBuilder.setContentText(notification_title);
            // notify with the same id replaces whichever notification is showing. Nothing is
            // posted until setUpAsForeground has created the builder.
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }
    /**
     * Posts the paused-style notification under the same id, with play and stop actions, both
     * shown in the compact view. It uses notify rather than startForeground.
     */
    private void pauseNotification (){
        Context context = getApplicationContext();
        Intent intent = new Intent(context, b_q_online.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        PendingIntent playPauseAction = playbackAction(0);
        if (pausedNotificationBuilder ==null) {
            pausedNotificationBuilder = new NotificationCompat.Builder(context, "com.allevia.quran");
            pausedNotificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            pausedNotificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            pausedNotificationBuilder.setOngoing(true);//avoid swipe to delete
            pausedNotificationBuilder.setContentTitle(getString(R.string.app_name));
            pausedNotificationBuilder.setContentIntent(pendingIntent);
            pausedNotificationBuilder.setDeleteIntent(pendingIntent);
            pausedNotificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            //Add playback actions
            pausedNotificationBuilder.addAction(android.R.drawable.ic_media_play, "", playPauseAction);
            pausedNotificationBuilder.addAction(R.drawable.ic_stop_black_18dp, "", playbackAction(4));
            pausedNotificationBuilder.setShowWhen(false);
            pausedNotificationBuilder.setWhen(0L);
            androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
            mediaStyle.setShowActionsInCompactView(0,1);
            mediaStyle.setMediaSession(mediaSession.getSessionToken());
            pausedNotificationBuilder.setStyle(mediaStyle);
        }

        if (mNotificationIcon!=null)
            pausedNotificationBuilder.setLargeIcon(mNotificationIcon);
        pausedNotificationBuilder.setContentText(notification_title);
        notificationManager.notify(NOTIFICATION_ID, pausedNotificationBuilder.build());
    }
    /**
     * Sends an in-process broadcast with the code and current title. Codes 0 and 1 add the playing
     * flag. Codes 1 and 2 add duration and position in seconds, and code 1 first reads the
     * position from the player, keeping the old value if that throws. Other codes carry only the
     * code and title.
     */
    private void sendMessageToActivity(int service_type) {
        Intent intent = new Intent("from_service_to_activity");
        intent.putExtra("service_type", service_type);
        intent.putExtra("songTitle", notification_title);
        if (service_type == 0) {//playing = true
            intent.putExtra("playing", true);
        } else if (service_type == 1) {//playing = false
            try {
                mCurrentPosition = mediaPlayer.getCurrentPosition()/1000;
            }catch (Exception ignored) { }
            intent.putExtra("playing", false);
            intent.putExtra("mediaDuration", mediaDuration);
            intent.putExtra("mediaPosition", mCurrentPosition);
        } else if (service_type == 2) {//position update
            intent.putExtra("mediaDuration", mediaDuration);
            intent.putExtra("mediaPosition", mCurrentPosition);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Only MODE_IN_CALL counts as a call; other audio modes, such as MODE_IN_COMMUNICATION, do not
     * hold playback back.
     */
    private boolean isCallActive (Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return manager.getMode() == AudioManager.MODE_IN_CALL;
    }
}
