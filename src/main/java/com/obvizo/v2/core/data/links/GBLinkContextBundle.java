/*
 * Carries the Context that a link is opened from. The url and section id passed to the factory are
 * not stored.
 */
package com.obvizo.v2.core.data.links;

import android.content.Context;

public class GBLinkContextBundle {
    private final Context mContext;

    private GBLinkContextBundle(Context context) {
        mContext = context;
    }

    public static GBLinkContextBundle createSectionContext(Context context, String url, String sectionId) {
        return new GBLinkContextBundle(context);
    }

    public Context getContext() {
        return mContext;
    }
}
