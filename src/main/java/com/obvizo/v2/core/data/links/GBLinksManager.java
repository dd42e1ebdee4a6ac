/*
 * Routes internal links: any url in the custom scheme starts the splash screen with that url as
 * its intent data, and the splash screen reads the section from it.
 */
package com.obvizo.v2.core.data.links;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;

public class GBLinksManager {
    private static final GBLinksManager sInstance = new GBLinksManager();

    public static GBLinksManager instance() {
        return sInstance;
    }

    /** Opens a link in the app's own scheme in SplashscreenActivity and answers true; anything else answers false. */
    public boolean processInternalLink(String url, GBLinkContextBundle bundle) {
        // A null url or one in another scheme, such as an https address, returns false and starts
        // nothing.
        if (url == null || !url.startsWith(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME)) {
            return false;
        }
        Context context = bundle.getContext();
        // No FLAG_ACTIVITY_NEW_TASK is set, so the bundle's context needs to be an activity; the
        // platform rejects this start from a non-activity context.
        context.startActivity(new Intent(context, SplashscreenActivity.class).setData(Uri.parse(url)));
        return true;
    }
}
