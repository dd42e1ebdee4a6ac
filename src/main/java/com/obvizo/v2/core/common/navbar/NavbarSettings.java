/*
 * Maps each navbar setting of a section to its dotted path under that section and converts the
 * value with the matching typed getter from Settings. Missing values take that getter's default: 0
 * for numbers, transparent for colours, null for strings and false for flags. Fonts and gradients
 * get an empty JSON object, so those objects are always built, never null.
 */
package com.obvizo.v2.core.common.navbar;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.Settings;

public class NavbarSettings {
    public static int getGbsettingsSectionsNavbarHeight(String sectionId) {
        // Returned as stored; 0 when unset or not a number.
        return Settings.getInt(sectionId, "navbar.height");
    }

    public static int getGbsettingsSectionsNavbarBackgroundcolor(String sectionId) {
        // Parsed from "#RRGGBB" or "#AARRGGBB". An unset value is transparent, which a navbar
        // reads as translucent.
        return Settings.getColor(sectionId, "navbar.backgroundcolor");
    }

    public static GBSettingsGradient getGbsettingsSectionsNavbarBackgroundcolorgradient(String sectionId) {
        // An absent gradient object yields a disabled gradient with both ends transparent.
        return new GBSettingsGradient(Settings.getObject(sectionId, "navbar.backgroundcolorgradient"));
    }

    public static int getGbsettingsSectionsNavbarEffect(String sectionId) {
        return Settings.getInt(sectionId, "navbar.effect");
    }

    public static boolean getGbsettingsSectionsNavbarShowTitle(String sectionId) {
        // False unless the stored value is the JSON boolean true; the string "true" reads as
        // false.
        return Settings.getBoolean(sectionId, "navbar.showtitle");
    }

    public static String getGbsettingsSectionsNavbarTitle(String sectionId) {
        return Settings.getString(sectionId, "navbar.title");
    }

    public static GBSettingsFont getGbsettingsSectionsNavbarTitlefont(String sectionId) {
        // An absent font yields an empty name, size 0 and a transparent colour.
        return new GBSettingsFont(Settings.getObject(sectionId, "navbar.titlefont"));
    }

    public static GBSettingsGradient getGbsettingsSectionsNavbarTitlefontColorgradient(String sectionId) {
        // Nested one level below the title font object, at titlefont.colorgradient.
        return new GBSettingsGradient(Settings.getObject(sectionId, "navbar.titlefont.colorgradient"));
    }

    public static String getGbsettingsSectionsNavbarTitleimageImageUrl(String sectionId) {
        return Settings.getString(sectionId, "navbar.titleimage.imageurl");
    }

    public static String getGbsettingsSectionsNavbarBaseline(String sectionId) {
        return Settings.getString(sectionId, "navbar.baseline");
    }

    public static GBSettingsFont getGbsettingsSectionsNavbarBaselineFont(String sectionId) {
        return new GBSettingsFont(Settings.getObject(sectionId, "navbar.baselinefont"));
    }

    public static String getGbsettingsSectionsNavbarActionbuttonTitle(String sectionId) {
        return Settings.getString(sectionId, "navbar.actionbutton.title");
    }

    public static GBSettingsFont getGbsettingsSectionsNavbarActionbuttonTitlefont(String sectionId) {
        return new GBSettingsFont(Settings.getObject(sectionId, "navbar.actionbutton.titlefont"));
    }

    public static String getGbsettingsSectionsNavbarActionbuttonUrl(String sectionId) {
        // Null when unset or not a JSON string.
        return Settings.getString(sectionId, "navbar.actionbutton.url");
    }

    public static int getGbsettingsSectionsNavbarActionbuttonBackgroundcolor(String sectionId) {
        return Settings.getColor(sectionId, "navbar.actionbutton.backgroundcolor");
    }

    public static String getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(String sectionId) {
        return Settings.getString(sectionId, "navbar.effectbackgroundimage.imageurl");
    }

    public static int getGbsettingsSectionsNavbarBorderheight(String sectionId) {
        // A fractional value is truncated, so 1.5 reads as 1.
        return Settings.getInt(sectionId, "navbar.borderheight");
    }

    public static int getGbsettingsSectionsNavbarBorderColor(String sectionId) {
        return Settings.getColor(sectionId, "navbar.bordercolor");
    }
}
