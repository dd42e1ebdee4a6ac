/*
 * Loads settings images from the app's assets through one process-wide instance that holds the
 * application context. init must run before instance() or the static resizer is used, or they find
 * null. GBApplication calls init at startup.
 */
package com.obvizo.v2.core.data.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class DataManager {
    private static DataManager sInstance;

    private final Context mContext;

    private DataManager(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so the instance does not keep an
        // activity alive.
        sInstance = new DataManager(context.getApplicationContext());
    }

    public static DataManager instance() {
        return sInstance;
    }

    /**
     * The url is an asset path. Null or an unreadable asset gives null instead of an exception.
     */
    public Drawable getSettingsDrawable(String url) {
        if (url == null) {
            return null;
        }
        try (InputStream in = mContext.getAssets().open(url)) {
            // Bytes that do not decode still give a drawable, one that wraps a null bitmap.
            return new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            return null;
        }
    }

    /** The image scaled to width x height, else the colour; unused1 and unused2 are ignored. */
    public static Drawable getDefaultDrawableRecized(String url, int color, int unused1, int unused2, int width, int height) {
        Drawable image = instance().getSettingsDrawable(url);
        if (image == null) {
            return new ColorDrawable(color);
        }
        // getSettingsDrawable only makes BitmapDrawables, so the cast holds, and filtering smooths
        // the scaling. For example, a 200x100 asset asked at 100x50 is halved on both sides.
        Bitmap scaled = Bitmap.createScaledBitmap(((BitmapDrawable) image).getBitmap(), width, height, true);
        return new BitmapDrawable(instance().mContext.getResources(), scaled);
    }
}
