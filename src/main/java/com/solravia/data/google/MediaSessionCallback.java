/*
 * Routes media-session transport commands and hardware media-button presses to the playback
 * service it is constructed with. Transport callbacks forward straight to service methods.
 * onMediaButtonEvent unpacks button intents itself, acts only on the first key-down of a press,
 * consumes the keys it handles and leaves everything else to the base class.
 */
package com.solravia.data.google;

import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

public final class MediaSessionCallback extends MediaSessionCompat.Callback {

    /**
     * The service every command is forwarded to; fixed at construction.
     */
    private final QuranPlaybackService service;

    public MediaSessionCallback(QuranPlaybackService service) {
        super();
        this.service = service;
    }

    @Override
    public void onPlay() {
        // resumeMedia requests audio focus and restarts from the saved position, or loads the
        // current track when no player exists yet.
        service.resumeMedia();
    }

    @Override
    public void onPause() {
        service.pauseMedia();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onSkipToNext() {
        service.skipToPrevious();
    }

    @Override
    public void onSkipToPrevious() {
        service.skipToNext();
    }

    @Override
    public void onSeekTo(long pos) {
    }

    /**
     * A key handled here is not passed on: the base class would dispatch it to the transport
     * callbacks a second time. Other keys and events go to the base class.
     */
    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

        // Only media-button intents are unpacked here; other actions go straight to the base
        // class.
        if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {

                KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            if (event == null) {
                return super.onMediaButtonEvent(mediaButtonEvent);
            }

            int keycode = event.getKeyCode();
            int action = event.getAction();

            // Key-up events and auto-repeats while the button is held skip this switch, so one
            // press toggles playback once.
            if (event.getRepeatCount() == 0 && action == KeyEvent.ACTION_DOWN) {

                switch (keycode) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                        // Without a player the press is still consumed but does nothing; otherwise
                        // it pauses and refreshes session metadata, or starts the player.
                        if (service.mediaPlayer != null) {
                            if (service.isPlaying()) {
                                service.playbackAction(1);
                                service.pauseMedia();
                                service.updateMetaData();
                            } else {
                                service.playbackAction(0);
                                service.playMedia();
                            }
                        }
                        return true;
                    }
                    case KeyEvent.KEYCODE_MEDIA_PLAY: {
                        // Play reloads the current track instead of resuming; sound starts only
                        // when preparation completes and onPrepared calls playMedia.
                        service.initMediaPlayer();
                        return true;
                    }
                    case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                        service.pauseMedia();
                        return true;
                    }
                    case KeyEvent.KEYCODE_MEDIA_NEXT: {
                        service.skipToPrevious();
                        return true;
                    }
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                        service.skipToNext();
                        return true;
                    }
                    default:
                        break;
                }
            }
        }
        return super.onMediaButtonEvent(mediaButtonEvent);
    }
}
