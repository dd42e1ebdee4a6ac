/*
 * Drives MusicService under Robolectric with two-track lists. The tests press notification action
 * intents and then inspect the posted notifications, the player's state and the service's
 * foreground state. Tracks are registered with the shadow media player at a 60-second duration, so
 * preparing and finishing happen as the main looper is idled or advanced. The section passed to
 * start picks the case: "classes" plays with a notification, "radio" and "lounge" are live
 * sections whose stop keeps or drops the buffer, and "home" has its notification player disabled.
 */
package com.obvizo.v2.core.common.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.widget.TextView;

import com.obvizo.bachataday.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);
    private ServiceController<MusicService> controller;

    private static MediaMetadataCompat track(String section, String item, String art) {
        String uri = "http://stream.test/" + section + "/" + item;
        // Registers the URI with a duration of 60000 ms and no preparation delay, so prepareAsync
        // finishes on the next looper idle and completion fires after 60 seconds of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Fills in the keys the service reads, namely the media URI, section and playlist ids and
        // large thumbnail; the test expects the title and artist in the notification text.
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, section)
                .putString("__SECTION_ID__", section)
                .putString("__PLAYLIST_ID__", "list-" + section)
                .putString("__UNFORMATTED_ID__", item)
                .putString("__LARGE_THUMBNAIL__", art)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Title " + item)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Artist " + item)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, uri)
                .build();
    }

    private MediaPlayer start(String section, String artUrl) {
        ArrayList<MediaMetadataCompat> tracks = new ArrayList<>();
        // Track 1 has no art, so the first notification keeps the default icon; only track 2
        // carries artUrl.
        tracks.add(track(section, "1", null));
        tracks.add(track(section, "2", artUrl));
        Intent intent = new Intent(context, MusicService.class).putParcelableArrayListExtra(MusicService.EXTRA_TRACKS, tracks);
        // No EXTRA_INDEX is set, so playback starts at index 0.
        controller = Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 1);
        idle();
        // Reads the private player by reflection so tests can check whether it is playing and
        // inspect its shadow state.
        return ReflectionHelpers.getField(controller.get(), "mPlayer");
    }

    private static void idle() {
        // Runs all pending main-looper tasks, including prepare callbacks and the handling of
        // action intents.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification() {
        // Takes the first posted notification.
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    private String title() {
        return notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private Notification.Action action(int label) {
        for (Notification.Action action : notification().actions) {
            // Matches actions by their label, so tests can find buttons by string resource
            // regardless of their order.
            if (action.title.equals(context.getString(label))) {
                return action;
            }
        }
        // Null means the button is absent, which the assertions use to check which actions are
        // offered.
        return null;
    }

    private void press(int label) throws Exception {
        // Sending the action's PendingIntent delivers its intent, and idling lets the service
        // handle it before the next assertion.
        action(label).actionIntent.send();
        idle();
    }

    @Test
    public void startShowsFirstTrackThenTheFetchedArtOfTheNext() throws Exception {
        // A file URI, so the cache's background thread reads the local asset through
        // URL.openStream.
        String art = new File("src/main/assets/images/logo.png").toURI().toString();
        start("classes", art);
        assertEquals("Title 1", title());
        assertEquals("Artist 1", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // At index 0 of 2, next is offered and previous is not.
        assertNotNull(action(R.string.label_next));
        assertNull(action(R.string.label_previous));
        assertEquals(R.drawable.ic_pause_white_24dp, action(R.string.label_pause).getIcon().getResId());
        // Until art arrives, the large icon is the app's icon resource.
        assertTrue(notification().getLargeIcon().getBitmap()
                .sameAs(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon)));

        // Track 1 ends, track 2 plays and its art arrives from another thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Polls up to 200 times at 10 ms intervals, about two seconds, idling each time so the
        // main-thread post that caches the image and republishes the metadata can run.
        for (int i = 0; i < 200 && AlbumArtCache.getInstance().getBigImage(art) == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("Title 2", title());
        assertTrue(notification().getLargeIcon().getBitmap().sameAs(BitmapFactory.decodeFile("src/main/assets/images/logo.png")));
    }

    @Test
    public void notificationButtonsDrivePlayback() throws Exception {
        MediaPlayer player = start("classes", null);

        // Next moves to index 1 and plays it, and previous appears once the index is past 0.
        press(R.string.label_next);
        assertEquals("Title 2", title());
        assertTrue(player.isPlaying());
        assertNotNull(action(R.string.label_previous));

        press(R.string.label_pause);
        assertFalse(player.isPlaying());
        // While paused, the pause button is gone and play takes its place.
        assertNull(action(R.string.label_pause));

        press(R.string.label_play);
        assertTrue(player.isPlaying());
        assertNotNull(action(R.string.label_pause));
    }

    @Test
    public void liveStopKeepsOrDropsTheBufferAndLeavesTheForeground() throws Exception {
        // Same flow for two live sections: after stop, "radio" leaves the player PAUSED and
        // "lounge" returns it to IDLE.
        liveStop("radio", ShadowMediaPlayer.State.PAUSED);
        liveStop("lounge", ShadowMediaPlayer.State.IDLE);
    }

    private void liveStop(String section, ShadowMediaPlayer.State after) throws Exception {
        MediaPlayer player = start(section, null);
        // For live sections the pause-labelled button shows the stop icon.
        assertEquals(R.drawable.ic_stop_white_24dp, action(R.string.label_pause).getIcon().getResId());

        press(R.string.label_pause);
        // After the press, the service leaves the foreground but its one notification stays
        // posted.
        assertEquals(after, shadowOf(player).getState());
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertEquals(1, shadowOf(notifications).size());
        // Playing on, each press acts once.
        press(R.string.label_next);
        press(R.string.label_previous);
        // Next to index 1 and previous back to 0 show track 1 again.
        assertEquals("Title 1", title());
    }

    @Test
    public void sectionWithPlayerDisabledPlaysWithoutNotification() {
        // Playback runs, but no notification is posted for this section.
        assertTrue(start("home", null).isPlaying());
        assertEquals(0, shadowOf(notifications).size());
    }

    // Also the navbar: launched with a notification's link, the screen shows that section.
    @Test
    public void contentIntentOpensTheTracksSection() {
        start("classes", null);
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        // Expects the custom-scheme link naming section "classes" and item 1 for the first track.
        assertEquals("bachataday://#!section=classes&item=1", open.getDataString());

        // Launching the splash screen with that intent reads "classes" from its data and shows
        // that section's navbar title.
        SplashscreenActivity activity = Robolectric.buildActivity(SplashscreenActivity.class, open).setup().get();
        assertEquals("Classes", ((TextView) activity.findViewById(R.id.template_navbar_title)).getText().toString());
    }

    @Test
    public void destroyRemovesTheNotification() throws Exception {
        start("radio", null);
        press(R.string.label_pause);
        // Destroying after a stop must remove the notification and leave no broadcast receivers
        // registered.
        controller.destroy();
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }
}
