/*
 * Turns the data of the launching intent into a section id and fills the whole screen with that
 * section's big navbar. A fresh launch and a new intent to a running instance both go through
 * showSection, so a link from a notification or from the navbar logo rebuilds the screen in place.
 */
package com.obvizo.v2.core.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvizo.v2.core.common.navbar.templates.NavbarBig;
import com.obvizo.v2.data.Settings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shows the navbar of the section that its link names, else of the home section. */
public class SplashscreenActivity extends Activity {
    /**
     * Read as an int; when the extra is absent the navbar gets -1.
     */
    public static final String EXTRA_SUBSECTION_INDEX = "subsection_index";
    /**
     * Captures everything after "section=" up to the next ampersand, so "#!section=classes&item=1"
     * yields "classes".
     */
    private static final Pattern SECTION = Pattern.compile("section=([^&]+)");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSection();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that showSection reads the new link, not the one that
        // first started the activity.
        setIntent(intent);
        showSection();
    }

    private void showSection() {
        String link = getIntent().getDataString();
        // An intent with no data, as from a launcher, matches nothing, so the home section from
        // Settings is shown.
        Matcher section = SECTION.matcher(link == null ? "" : link);
        NavbarBig navbar = new NavbarBig(this);
        navbar.initNavbar(section.find() ? section.group(1) : Settings.getHomeSectionId(),
                getIntent().getIntExtra(EXTRA_SUBSECTION_INDEX, -1));
        // The navbar sets plain ViewGroup.LayoutParams, which the content view converts on adding.
        setContentView(navbar, navbar.getLayoutParams());
    }
}
