/*
 * Robolectric tests that start SplashscreenActivity with an intent and check the NavbarBig it
 * shows: the banner, title, baseline, border, action button, title tap and translucency. The
 * intent's deep-link data names the section, and its extra gives the subsection index. launch()
 * stores the new activity in a field that view() and clickAndGetStarted() read, so every test must
 * launch first. A later launch replaces that field, so lookups after it see only the newest
 * activity. Clicks are checked through the intents Robolectric records, because it does not start
 * the target activities.
 */
package com.obvizo.v2.core.common.navbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.bachataday.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.navbar.templates.NavbarBig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashscreenActivityTest {
    private SplashscreenActivity activity;

    /**
     * Builds and runs the activity through setup(), then returns its navbar, which it takes as the
     * first child of android.R.id.content; if the layout puts anything else there, the cast fails.
     */
    private NavbarBig launch(String section, int subsection) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashscreenActivity.class)
                .putExtra(SplashscreenActivity.EXTRA_SUBSECTION_INDEX, subsection);
        // With no section the intent carries no data at all, and the first test treats that as the
        // home section.
        if (section != null) {
            intent.setData(Uri.parse("bachataday://#!section=" + section));
        }
        activity = Robolectric.buildActivity(SplashscreenActivity.class, intent).setup().get();
        return (NavbarBig) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * The generic return lets callers assign without a cast, and a wrong type fails only at the
     * assignment; the lookup always uses the last launched activity.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private Intent clickAndGetStarted(int id) {
        view(id).performClick();
        // Takes the oldest recorded intent that no earlier call has consumed, or null if the click
        // started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeSectionShowsBannerTitleBaselineAndBorder() {
        NavbarBig navbar = launch(null, -1);

        BitmapDrawable banner = (BitmapDrawable) ((ImageView) view(R.id.template_navbar_banner)).getDrawable();
        assertEquals(88, banner.getBitmap().getHeight());
        TextView title = view(R.id.template_navbar_title);
        assertEquals("Bachata Day", text(title));
        // getTextSize() is in pixels, so 24 sp is scaled by the display's scaledDensity; a
        // scaledDensity of 1.5, for example, would expect 36 px.
        assertEquals(24 * activity.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01);
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals(View.VISIBLE, view(R.id.template_navbar_baseline).getVisibility());
        // Heights are compared as raw pixels from the layout pass that setup() ran.
        assertEquals(120, navbar.getHeight());
        assertEquals(4, view(R.id.bottom_border).getHeight());
        assertEquals(0xFFE91E63, ((ColorDrawable) view(R.id.bottom_border).getBackground()).getColor());
    }

    @Test
    public void hiddenTitleShowsImageAndMissingValuesHideOrKeepViews() {
        launch("radio", -1);
        assertEquals(View.GONE, view(R.id.template_navbar_title).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.template_navbar_title_image).getVisibility());
        assertNotNull(((ImageView) view(R.id.template_navbar_title_image)).getDrawable());

        // An empty title keeps the text already shown; no baseline hides it.
        NavbarBig navbar = new NavbarBig(activity);
        // A navbar made directly, not launched, lets two sections be applied in turn to the same
        // views; "lounge" is applied second, so the title still shown comes from "home".
        navbar.initNavbar("home", -1);
        navbar.initNavbar("lounge", -1);
        assertEquals("Bachata Day", text(navbar.findViewById(R.id.template_navbar_title)));
        assertEquals(View.GONE, navbar.findViewById(R.id.template_navbar_baseline).getVisibility());
    }

    @Test
    public void subsectionIndexPicksTheSubsectionTitle() {
        // Index 1 picks a subsection title, while -1 on the second launch falls back to the
        // section's own title.
        launch("classes", 1);
        assertEquals("Advanced", text(view(R.id.template_navbar_title)));
        launch("classes", -1);
        assertEquals("Classes", text(view(R.id.template_navbar_title)));
    }

    @Test
    public void actionButtonOpensInsideLinksHereAndOthersInTheBrowser() {
        launch(null, -1);
        TextView button = view(R.id.template_navbar_action_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Shop", text(button));
        assertEquals(Color.WHITE, button.getCurrentTextColor());
        assertEquals(0xFFE91E63, ((ColorDrawable) button.getBackground()).getColor());
        // The home section's button opens its link with a plain ACTION_VIEW intent, which carries
        // no component.
        Intent browser = clickAndGetStarted(R.id.template_navbar_action_button);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example.com/", browser.getDataString());

        launch("radio", -1);
        // Radio's link is a deep link of this app, so the click starts SplashscreenActivity again
        // with the classes section in its data.
        Intent inside = clickAndGetStarted(R.id.template_navbar_action_button);
        assertEquals(SplashscreenActivity.class.getName(), inside.getComponent().getClassName());
        assertEquals("bachataday://#!section=classes", inside.getDataString());

        // A section with no button value hides the button instead of keeping the one shown before.
        launch("lounge", -1);
        assertEquals(View.GONE, view(R.id.template_navbar_action_button).getVisibility());
    }

    @Test
    public void tappingTheTitleOpensHome() {
        launch("classes", -1);
        Intent home = clickAndGetStarted(R.id.template_navbar_title);
        assertEquals(SplashscreenActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("bachataday://#!section=home", home.getDataString());
    }

    @Test
    public void translucentForEffectTwoOrASeeThroughColour() {
        // launch() returns the navbar, so each section's translucency can be asserted inline; home
        // is opaque, radio and lounge are translucent.
        assertFalse(launch(null, -1).isNavbarTranslucent());
        assertTrue(launch("radio", -1).isNavbarTranslucent());
        NavbarBig lounge = launch("lounge", -1);
        assertTrue(lounge.isNavbarTranslucent());

        // The overlay colour becomes the background of containerNavBar.
        lounge.setBackgroundOverlayColor(Color.RED);
        assertEquals(Color.RED, ((ColorDrawable) view(R.id.containerNavBar).getBackground()).getColor());
    }
}
