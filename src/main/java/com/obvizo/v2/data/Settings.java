/*
 * Holds the sections object of settings.json in memory and answers typed lookups by section id and
 * dotted path. load must run first; until then every lookup sees an empty object and falls back to
 * its default. get walks down one JSON object per path segment. Each typed getter checks the type
 * of the result and returns a default rather than throwing on a mismatch.
 */
package com.obvizo.v2.data;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/** Reads assets/settings.json; each getter's name spells its path below gbsettings.sections.<id>. */
public class Settings {
    /**
     * Starts empty, so lookups made before load return defaults.
     */
    private static JSONObject sSections = new JSONObject();

    public static void load(Context context) {
        try (InputStream in = context.getAssets().open("settings.json")) {
            // The \A delimiter makes next() return the whole stream as one token. The JSON must
            // contain gbsettings.sections, or getJSONObject throws.
            sSections = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                    .getJSONObject("gbsettings").getJSONObject("sections");
        } catch (IOException | JSONException e) {
            // Any read or parse failure stops startup with an unchecked exception rather than
            // running without settings.
            throw new IllegalStateException("settings.json", e);
        }
    }

    public static String getHomeSectionId() {
        // Whichever section key the sections object yields first is treated as the home section.
        return sSections.keys().next();
    }

    public static Object get(String sectionId, String path) {
        Object node = sSections.opt(sectionId);
        // For example, "navbar.titlefont.colorgradient" descends through navbar, then titlefont,
        // then colorgradient. Once any step is missing or not an object, every later step yields
        // null.
        for (String key : path.split("\\.")) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        return node;
    }

    public static String getString(String sectionId, String path) {
        Object value = get(sectionId, path);
        // Numbers and booleans at the path are not converted; only a JSON string is returned.
        return value instanceof String ? (String) value : null;
    }

    public static boolean getBoolean(String sectionId, String path) {
        return Boolean.TRUE.equals(get(sectionId, path));
    }

    public static int getInt(String sectionId, String path) {
        Object value = get(sectionId, path);
        // Any JSON number is truncated toward zero, so 44.7 reads as 44.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public static JSONObject getObject(String sectionId, String path) {
        Object value = get(sectionId, path);
        // Never null, so the font and gradient constructors always receive an object.
        return value instanceof JSONObject ? (JSONObject) value : new JSONObject();
    }

    public static int getColor(String sectionId, String path) {
        return parseColor(getString(sectionId, path));
    }

    /** "#RRGGBB" or "#AARRGGBB"; empty or null is transparent. */
    public static int parseColor(String color) {
        // A non-empty string that is not a valid colour throws IllegalArgumentException.
        return TextUtils.isEmpty(color) ? Color.TRANSPARENT : Color.parseColor(color);
    }

    private static JSONArray getSubsectionsTitles(String sectionId) {
        // Expects an array of titles at subsections.title; anything else becomes an empty array.
        Object value = get(sectionId, "subsections.title");
        return value instanceof JSONArray ? (JSONArray) value : new JSONArray();
    }

    public static SettingsConstants.ModuleType getGbsettingsSectionsType(String sectionId) {
        String type = getString(sectionId, "type");
        // valueOf needs an exact, case-sensitive constant name such as "MUSIC", and any other
        // string throws.
        return type == null ? null : SettingsConstants.ModuleType.valueOf(type);
    }

    public static SettingsConstants.CategoryTemplate getGbsettingsSectionsCategoriesTemplate(String sectionId) {
        String template = getString(sectionId, "categories.template");
        return template == null ? null : SettingsConstants.CategoryTemplate.valueOf(template);
    }

    public static boolean getGbsettingsSectionsSubsectionsEnabled(String sectionId) {
        return getBoolean(sectionId, "subsections.enabled");
    }

    public static int getGbsettingsSectionsSubsectionsCount(String sectionId) {
        // The count is the length of the titles array, so it is 0 when the array is absent.
        return getSubsectionsTitles(sectionId).length();
    }

    public static String getGbsettingsSectionsSubsectionsTitle(String sectionId, int index) {
        // An index past the end of the array gives null.
        return getSubsectionsTitles(sectionId).optString(index, null);
    }

    public static boolean getGbsettingsSectionsDisablenotificationplayer(String sectionId) {
        // False unless the stored value is the JSON boolean true.
        return getBoolean(sectionId, "disablenotificationplayer");
    }

    public static boolean getGbsettingsSectionsLivenobufferwhenstopped(String sectionId) {
        return getBoolean(sectionId, "livenobufferwhenstopped");
    }
}
