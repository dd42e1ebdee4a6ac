package com.obvizo.stubs;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for Android's media session service, which Robolectric lacks: a session's metadata
 * reaches the controllers made with its token, and their transport controls reach its callback.
 */
public class MediaSessionService {
    static final Map<MediaSession.Token, Session> SESSIONS = new HashMap<>();
    static final List<Controller> CONTROLLERS = new ArrayList<>();

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject MediaSession real;
        MediaSession.Callback callback;
        Handler handler;
        MediaMetadata metadata;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            this.callback = callback;
            this.handler = handler != null ? handler : new Handler();
            SESSIONS.put(real.getSessionToken(), this);
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            // Matching controllers get the new metadata at once, inside this call; on Android it
            // reaches each controller callback later, through the handler given when that callback
            // was registered.
            for (Controller controller : CONTROLLERS) {
                if (controller.token.equals(real.getSessionToken())) {
                    controller.executeOnMetadataChanged(metadata);
                }
            }
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        MediaSession.Token token;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            this.token = token;
            CONTROLLERS.add(this);
            Session session = SESSIONS.get(token);
            if (session != null) {
                setMetadata(session.metadata);
            }
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject MediaController.TransportControls real;

        private void post(final Consumer<MediaSession.Callback> call) {
            MediaController controller = ReflectionHelpers.getField(real, "this$0");
            final Session session = SESSIONS.get(controller.getSessionToken());
            session.handler.post(() -> call.accept(session.callback));
        }

        @Implementation
        protected void pause() {
            post(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            post(MediaSession.Callback::onStop);
        }

        @Implementation
        protected void skipToNext() {
            post(MediaSession.Callback::onSkipToNext);
        }

        @Implementation
        protected void skipToPrevious() {
            post(MediaSession.Callback::onSkipToPrevious);
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            post(callback -> callback.onPlayFromMediaId(mediaId, orEmpty(extras)));
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            post(callback -> callback.onCustomAction(action, orEmpty(args)));
        }

        /** The session's message handler hands null extras on as an empty Bundle. */
        private static Bundle orEmpty(Bundle extras) {
            return extras != null ? extras : new Bundle();
        }
    }
}
