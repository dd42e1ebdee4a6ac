/*
 * Shows the media-playback notification for MusicService and turns taps on its buttons back into
 * transport commands on the service's media session. startNotification reads metadata and playback
 * state from a MediaControllerCompat, builds the notification, registers this receiver for the
 * button actions and puts the service in the foreground. After that, the controller callback
 * rebuilds and reposts the notification on metadata changes and on every playback state except
 * stopped or none, until stopNotification tears it down. mStarted and mRegistered track foreground
 * and registration separately. createNotification also refreshes the section, playlist and
 * live-stream fields that onReceive and the button set depend on.
 */
package com.obvizo.v2.core.common.music;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.obvizo.bachataday.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class MusicNotificationManager extends BroadcastReceiver {
    /**
     * Shared by startForeground, notify and cancel, so each rebuild replaces the same notification
     * rather than adding another.
     */
    private static final int NOTIFY_ID = 5;

    /**
     * Set by createNotification from the section type; it picks stop instead of pause for both the
     * button and the receiver filter.
     */
    private boolean mIsLiveStream;
    private MusicService mMusicService;
    private MediaMetadataCompat mMetadata;
    private PlaybackStateCompat mPlaybackState;
    private MediaControllerCompat.TransportControls mTransportControls;
    private MediaSessionCompat.Token mSessionToken;
    private MediaControllerCompat mController;
    private final int mNotificationColor;
    private NotificationManagerCompat mNotificationManager;
    /**
     * Both ids are copied from metadata in each createNotification; startNotification compares
     * mPlaylistId to decide whether to rebuild, and onReceive passes mSectionId to the stop
     * setting.
     */
    private String mSectionId;
    private String mPlaylistId;

    private final PendingIntent mPauseIntent;
    private final PendingIntent mPlayIntent;
    private final PendingIntent mStopIntent;
    private final PendingIntent mPreviousIntent;
    private final PendingIntent mNextIntent;

    /**
     * True once startForeground has run; cleared by stopNotification, by a stopped or empty
     * playback state, or through setStarted, and read by updateSessionToken and
     * setNotificationPlaybackState.
     */
    private boolean mStarted;
    // Receiver and callback registered; a stop clears mStarted only.
    private boolean mRegistered;

    /**
     * If the service has no session token yet, mController and mTransportControls stay null.
     */
    public MusicNotificationManager(MusicService service) throws RemoteException {
        mMusicService = service;
        updateSessionToken();
        mNotificationColor = Color.DKGRAY;
        mNotificationManager = NotificationManagerCompat.from(service);
        String pkg = mMusicService.getPackageName();
        // All five broadcasts share request code 100 but carry different actions, so the system
        // keeps them as separate PendingIntents; setPackage limits delivery to this app, and
        // FLAG_CANCEL_CURRENT replaces any earlier intent with the same action.
        mPauseIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.bachataday.pause").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mPlayIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.bachataday.play").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mStopIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.bachataday.stop").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mPreviousIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.bachataday.prev").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mNextIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.bachataday.next").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        // Clears any notification this app left posted before this manager was created.
        mNotificationManager.cancelAll();
    }

    /**
     * Does nothing when the section disables the player; otherwise rebuilds only if not yet
     * started or the playlist id differs from the last one seen, and playlistId must not be null
     * since equals is called on it.
     */
    public void startNotification(String sectionId, String playlistId) {
        if (Settings.getGbsettingsSectionsDisablenotificationplayer(sectionId))
            return;

        if (!mStarted || !playlistId.equals(mPlaylistId)) {
            // Pulls the current values directly because the callback is not registered yet and has
            // not delivered them.
            mMetadata = mController.getMetadata();
            mPlaybackState = mController.getPlaybackState();
            // Built before the filter so mIsLiveStream reflects this metadata; a null result (no
            // metadata or state yet) leaves registration and mStarted as they were. On a first
            // start, setNotificationPlaybackState runs here with mStarted still false and calls
            // stopForeground(false) just before startForeground below.
            Notification notification = createNotification();
            if (notification != null) {
                // Once only, so no broadcast arrives twice.
                if (mRegistered) {
                    mController.unregisterCallback(mCb);
                    mMusicService.unregisterReceiver(this);
                }
                mController.registerCallback(mCb);
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.obvizo.bachataday.next");
                // Only one of stop or pause is accepted, matching the intent addPlayPauseAction
                // attaches for live or non-live content.
                filter.addAction(mIsLiveStream ? "com.obvizo.bachataday.stop" : "com.obvizo.bachataday.pause");
                filter.addAction("com.obvizo.bachataday.play");
                filter.addAction("com.obvizo.bachataday.prev");
                mMusicService.registerReceiver(this, filter);
                mRegistered = true;
                mMusicService.startForeground(NOTIFY_ID, notification);
                mStarted = true;
            }
        }
    }

    /**
     * Runs if either flag is set, so it also cleans up after a playback stop cleared mStarted
     * while the receiver stayed registered; stopForeground(true) removes the notification, and
     * cancel covers one posted only through notify.
     */
    public void stopNotification() {
        if (mStarted || mRegistered) {
            mStarted = false;
            mRegistered = false;
            mController.unregisterCallback(mCb);
            mMusicService.stopForeground(true);
            try {
                mNotificationManager.cancel(NOTIFY_ID);
                mMusicService.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                // ignore if the receiver is not registered.
            }
        }
    }

    /**
     * Changes the flag without registering or unregistering anything; updateSessionToken and
     * setNotificationPlaybackState read it.
     */
    public void setStarted(boolean isStarted) {
        mStarted = isStarted;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) return;
        // Maps each button broadcast to a transport command on the current controller; other
        // actions are ignored.
        switch (action) {
            case "com.obvizo.bachataday.pause":
                mTransportControls.pause();
                break;
            case "com.obvizo.bachataday.play":
                // Asks the session to play the media id from the current metadata instead of
                // sending a plain play.
                mTransportControls.playFromMediaId(mMetadata.getDescription().getMediaId(), null);
                break;
            case "com.obvizo.bachataday.stop":
                // The per-section setting chooses between the custom ACTION_RESET action and an
                // ordinary stop.
                if (Settings.getGbsettingsSectionsLivenobufferwhenstopped(mSectionId)) {
                    mTransportControls.sendCustomAction("ACTION_RESET", null);
                } else {
                    mTransportControls.stop();
                }
                break;
            case "com.obvizo.bachataday.next":
                mTransportControls.skipToNext();
                break;
            case "com.obvizo.bachataday.prev":
                mTransportControls.skipToPrevious();
                break;
        }
    }

    /**
     * Registered while started; keeps mPlaybackState and mMetadata current and reposts the
     * notification under NOTIFY_ID.
     */
    private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            mPlaybackState = state;
            // On stopped or none, leaves the foreground but keeps the notification posted (false);
            // mRegistered stays true, which stopNotification checks later.
            if (state.getState() == PlaybackStateCompat.STATE_STOPPED ||
                    state.getState() == PlaybackStateCompat.STATE_NONE) {
                mStarted = false;
                mMusicService.stopForeground(false);
            } else {
                Notification notification = createNotification();
                if (notification != null) {
                    mNotificationManager.notify(NOTIFY_ID, notification);
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            mMetadata = metadata;
            Notification notification = createNotification();
            if (notification != null) {
                mNotificationManager.notify(NOTIFY_ID, notification);
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            try {
                updateSessionToken();
            } catch (RemoteException ignored) {
            }
        }
    };

    /**
     * Acts only when the token changed, from null to non-null or to a different or null value. The
     * old callback is removed first so it does not stay on the old controller, and the new one is
     * registered only if started. A change to null keeps the old controller and transport
     * controls.
     */
    private void updateSessionToken() throws RemoteException {
        MediaSessionCompat.Token freshToken = mMusicService.getSessionToken();
        if (mSessionToken == null && freshToken != null ||
                mSessionToken != null && !mSessionToken.equals(freshToken)) {
            if (mController != null) {
                mController.unregisterCallback(mCb);
            }
            mSessionToken = freshToken;
            if (mSessionToken != null) {
                mController = new MediaControllerCompat(mMusicService, mSessionToken);
                mTransportControls = mController.getTransportControls();
                if (mStarted) {
                    mController.registerCallback(mCb);
                }
            }
        }
    }

    /**
     * Opens SplashscreenActivity with the deep link as data; SINGLE_TOP reuses an instance already
     * on top, and the fixed request code with FLAG_CANCEL_CURRENT makes each rebuild replace the
     * previous content intent.
     */
    private PendingIntent createContentIntent(MediaDescriptionCompat description) {
        Intent openUI = new Intent(mMusicService, SplashscreenActivity.class);
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openUI.setData(Uri.parse(createInternalLink(description)));
        return PendingIntent.getActivity(mMusicService, 100, openUI,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Uses the description's media id as section and the unformatted id as item; example: media id
     * s1 and item 42 give the custom scheme followed by #!section=s1&item=42. If either is empty
     * the link is an empty string.
     */
    private String createInternalLink(MediaDescriptionCompat description) {
        String section = description.getMediaId();
        String item = mMetadata.getString("__UNFORMATTED_ID__");
        if (!TextUtils.isEmpty(section) && !TextUtils.isEmpty(item)) {
            return String.format(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=%s&item=%s", section, item);
        } else {
            return "";
        }
    }

    private Notification createNotification() {
        // Null tells callers to skip posting; startNotification and both callbacks check for it.
        if (mMetadata == null || mPlaybackState == null) {
            return null;
        }

        mSectionId = mMetadata.getString("__SECTION_ID__");
        mPlaylistId = mMetadata.getString("__PLAYLIST_ID__");

        // String.valueOf turns a missing section id into the text null rather than throwing.
        mIsLiveStream = Settings.getGbsettingsSectionsType(String.valueOf(mSectionId)) == SettingsConstants.ModuleType.LIVE;

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mMusicService, "media_channel");
        // Index of the play/pause action for the compact view: 0 with no previous button, 1 when
        // one precedes it.
        int playPauseButtonPosition = 0;

        MediaDescriptionCompat description = mMetadata.getDescription();

        String largeThumbnail = mMetadata.getString("__LARGE_THUMBNAIL__");
        Bitmap largeIcon;
        // A cached thumbnail is used when present, with the audio-track drawable on a cache miss;
        // without a thumbnail URL the app icon is used.
        if (largeThumbnail != null && !largeThumbnail.isEmpty()) {
            largeIcon = AlbumArtCache.getInstance().getBigImage(largeThumbnail);
            if (largeIcon == null) {
                largeIcon = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.ic_audiotrack_white_24dp);
            }
        } else {
            largeIcon = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.icon);
        }

        // Previous button, only when the playback state allows skipping to the previous track
        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            notificationBuilder.addAction(R.drawable.ic_skip_previous_white_24dp,
                    mMusicService.getString(R.string.label_previous), mPreviousIntent);
            playPauseButtonPosition = 1;
        }

        // Play or pause button
        addPlayPauseAction(notificationBuilder);

        // Next button, only when the playback state allows skipping to the next track
        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            notificationBuilder.addAction(R.drawable.ic_skip_next_white_24dp,
                    mMusicService.getString(R.string.label_next), mNextIntent);
        }

        notificationBuilder.setColorized(true);
        // The cancel button sends the media-button broadcast built by createActionIntent.
        notificationBuilder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(playPauseButtonPosition)
                        .setMediaSession(mSessionToken)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(createActionIntent())
        )
                .setColor(mNotificationColor)
                .setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(createContentIntent(description))
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(largeIcon);

        // Live streams get no chronometer here; setNotificationPlaybackState turns it off for
        // non-live content when not playing.
        if (!mIsLiveStream) {
            notificationBuilder.setUsesChronometer(true);
        }

        setNotificationPlaybackState(notificationBuilder);
        return notificationBuilder.build();
    }

    /**
     * Broadcasts ACTION_MEDIA_BUTTON to this package with a key-down event whose key code is
     * KEYCODE_UNKNOWN; with request code 0 and flags 0, repeated calls return the same
     * PendingIntent.
     */
    private PendingIntent createActionIntent() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setPackage(mMusicService.getPackageName());
        intent.putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN));
        return PendingIntent.getBroadcast(mMusicService, 0, intent, 0);
    }

    /**
     * Add play/pause action to the notification,
     * and update it's label and icon.
     */
    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        String label;
        int icon;
        PendingIntent intent;
        // While playing, live content gets the stop icon and stop intent and other content the
        // pause icon and intent, with the pause label in both cases; any other state shows play.
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            label = mMusicService.getString(R.string.label_pause);
            icon = mIsLiveStream ? R.drawable.ic_stop_white_24dp : R.drawable.ic_pause_white_24dp;
            intent = mIsLiveStream ? mStopIntent : mPauseIntent;
        } else {
            label = mMusicService.getString(R.string.label_play);
            icon = R.drawable.ic_play_arrow_white_24dp;
            intent = mPlayIntent;
        }
        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {
        // When not started, the service leaves the foreground; the state is applied either way.
        if (!mStarted) {
            mMusicService.stopForeground(false);
        }
        if (mPlaybackState == null) {
            return;
        }
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING
                && mPlaybackState.getPosition() >= 0) {
            // Moves the start time back by the playback position so the timer shows elapsed time;
            // example: position 90000 ms gives a when 90 s in the past, shown as 1:30.
            builder.setWhen(System.currentTimeMillis() - mPlaybackState.getPosition())
                    .setShowWhen(true);
            if (!mIsLiveStream) {
                builder.setUsesChronometer(true);
            }
        } else {
            builder.setWhen(0)
                    .setShowWhen(false)
                    .setUsesChronometer(false);
        }
        // Make sure that the notification can be dismissed by the user when we are not playing:
        builder.setOngoing(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING);
    }
}
