/*
 * Keeps downloaded album-art bitmaps in one process-wide map keyed by URL. fetch reads and decodes
 * an image on a new thread. It then posts both the map write and the caller's callback to the main
 * looper, so the map is written only on the main thread and the callback can already read the
 * image through getBigImage.
 */
package com.obvizo.v2.core.common.music.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.obvizo.v2.core.common.utils.GBLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AlbumArtCache {
    private static final AlbumArtCache sInstance = new AlbumArtCache();

    /**
     * Written only on the main thread, by the posts from fetch.
     */
    private final Map<String, Bitmap> mImages = new HashMap<>();

    public static AlbumArtCache getInstance() {
        return sInstance;
    }

    public Bitmap getBigImage(String url) {
        // Null until a fetch of that URL has completed.
        return mImages.get(url);
    }

    /** Reads the image off the main thread, then caches it and runs onFetched on the main thread. */
    public void fetch(final String url, final Runnable onFetched) {
        // Bound to the main looper whatever thread calls fetch, so both posted steps run on the
        // main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    // decodeStream gives null for bytes it cannot decode, and that null is stored
                    // too, so getBigImage stays null for that URL.
                    final Bitmap image = BitmapFactory.decodeStream(in);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            mImages.put(url, image);
                            onFetched.run();
                        }
                    });
                } catch (IOException e) {
                    // On a read failure nothing is stored and onFetched never runs.
                    GBLog.i("AlbumArtCache", "no art at " + url + ": " + e);
                }
            }
        }).start();
    }
}
