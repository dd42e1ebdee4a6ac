/*
 * Opens web addresses in whichever app handles a VIEW intent.
 */
package com.obvizo.v2.core.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {
    /** Opens the address in the browser; sectionId names the section it was opened from. */
    public static void startCustomBrowser(Activity activity, String url, String sectionId) {
        // Started from the activity, so no new-task flag is needed. If no app can handle the
        // address, startActivity throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
