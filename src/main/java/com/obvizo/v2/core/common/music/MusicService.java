/*
 * Runs one MediaPlayer over a list of track metadata and publishes its state through a media
 * session. A start command sets the list and calls play, which resets the player and prepares the
 * chosen track asynchronously. onPrepared then sets the session metadata and starts playback, and
 * onPlaying marks the session playing and starts the notification. Session callbacks pause,
 * resume, reset or move the index, and onCompletion advances until the last track. mIndex and
 * mPrepared are the state that every path reads and updates.
 */
package com.obvizo.v2.core.common.music;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.obvizo.bachataday.R;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.core.common.utils.GBLog;

import java.io.IOException;
import java.util.ArrayList;

/** Plays the tracks in its start intent's EXTRA_TRACKS from EXTRA_INDEX on. */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    public static final String EXTRA_TRACKS = "tracks";
    public static final String EXTRA_INDEX = "index";
    private static final String TAG = "MusicService";

    private MediaSessionCompat mSession;
    private MediaPlayer mPlayer;
    private MusicNotificationManager mNotificationManager;
    /**
     * Each start command replaces the whole list, and mIndex always indexes into it.
     */
    private ArrayList<MediaMetadataCompat> mTracks = new ArrayList<>();
    private int mIndex;
    /**
     * True only between onPrepared and the next reset, so that a play request can resume with
     * start() instead of reloading the track.
     */
    private boolean mPrepared;

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mSession = new MediaSessionCompat(this, TAG);
        mSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                // A prepared player, as after a pause or stop, resumes at its position; after a
                // reset or a failed load, the current track is reloaded from its start.
                if (mPrepared) {
                    mPlayer.start();
                    onPlaying();
                } else {
                    play(mIndex);
                }
            }

            @Override
            public void onPause() {
                // Pausing leaves the player prepared and mPrepared true.
                mPlayer.pause();
                setState(PlaybackStateCompat.STATE_PAUSED);
            }

            @Override
            public void onStop() {
                // Stop only pauses and leaves mPrepared set, so a later play request resumes
                // without reloading; only the custom reset drops the track.
                mPlayer.pause();
                setState(PlaybackStateCompat.STATE_STOPPED);
            }

            @Override
            public void onCustomAction(String action, Bundle extras) {
                // Reset returns the player to idle and clears mPrepared, so the next play request
                // reloads the track through play(mIndex).
                if ("ACTION_RESET".equals(action)) {
                    mPlayer.reset();
                    mPrepared = false;
                    setState(PlaybackStateCompat.STATE_STOPPED);
                }
            }

            @Override
            public void onSkipToNext() {
                // setState advertises skip-to-next only when a track exists after mIndex.
                play(mIndex + 1);
            }

            @Override
            public void onSkipToPrevious() {
                play(mIndex - 1);
            }
        });
        mSession.setActive(true);
        // Registers the "media_channel" channel at low importance before the notification manager
        // is built.
        getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                "media_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        try {
            mNotificationManager = new MusicNotificationManager(this);
        } catch (RemoteException e) {
            // A failure while building the notification manager is rethrown unchecked, so the
            // service fails to create.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start replaces the list. The index extra defaults to 0, the first track. Not
        // sticky, so the system does not restart the service with a null intent if the process is
        // killed.
        mTracks = intent.getParcelableArrayListExtra(EXTRA_TRACKS);
        play(intent.getIntExtra(EXTRA_INDEX, 0));
        return START_NOT_STICKY;
    }

    public MediaSessionCompat.Token getSessionToken() {
        return mSession.getSessionToken();
    }

    /**
     * Records the index, forgets any prepared state and loads the track's media URI, and
     * onPrepared finishes the work once loading completes. An IOException is only logged, which
     * leaves the player reset and mPrepared false, so a later play request retries the same index.
     */
    private void play(int index) {
        mIndex = index;
        mPrepared = false;
        // The reset is needed because a MediaPlayer accepts a new data source only in its idle
        // state.
        mPlayer.reset();
        try {
            mPlayer.setDataSource(mTracks.get(index).getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI));
            mPlayer.prepareAsync();
        } catch (IOException e) {
            GBLog.i(TAG, "cannot play track " + index + ": " + e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        mPrepared = true;
        MediaMetadataCompat track = mTracks.get(mIndex);
        // When the track has a large-art URL that is not cached yet, the metadata is published now
        // without the art and again when the fetch ends.
        String art = track.getString("__LARGE_THUMBNAIL__");
        if (art != null && AlbumArtCache.getInstance().getBigImage(art) == null) {
            // The callback reads mIndex when the fetch completes, so if the user has skipped in
            // the meantime it republishes the newer track's metadata.
            AlbumArtCache.getInstance().fetch(art, new Runnable() {
                @Override
                public void run() {
                    // Rebuilds the notification, now with the art.
                    mSession.setMetadata(mTracks.get(mIndex));
                }
            });
        }
        mSession.setMetadata(track);
        player.start();
        onPlaying();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // With two tracks, finishing index 0 plays index 1, and finishing index 1 leaves the
        // session paused, offering only previous.
        if (mIndex + 1 < mTracks.size()) {
            play(mIndex + 1);
        } else {
            setState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    /**
     * Starts the notification with the current track's __SECTION_ID__ and __PLAYLIST_ID__ metadata
     * values.
     */
    private void onPlaying() {
        setState(PlaybackStateCompat.STATE_PLAYING);
        MediaMetadataCompat track = mTracks.get(mIndex);
        mNotificationManager.startNotification(track.getString("__SECTION_ID__"), track.getString("__PLAYLIST_ID__"));
    }

    private void setState(int state) {
        // Play, pause and stop are always offered, previous only past the first track, and next
        // only before the last. For example, index 0 of 2 adds next only, and index 1 of 2 adds
        // previous only.
        long actions = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP;
        if (mIndex > 0) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        if (mIndex + 1 < mTracks.size()) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        // The position is read from the player at call time with speed 1, so session controllers
        // can extrapolate the position while playing.
        mSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(actions)
                .setState(state, mPlayer.getCurrentPosition(), 1f)
                .build());
    }

    @Override
    public void onDestroy() {
        // Stops the notification before releasing the player and session, because neither may be
        // used after release.
        mNotificationManager.stopNotification();
        mPlayer.release();
        mSession.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, and null refuses binding.
        return null;
    }
}
