/*
 * Reads a gradient object from settings into an enabled flag and start and end colours, all fixed
 * at construction.
 */
package com.obvizo.v2.core.data.models.settings;

import com.obvizo.v2.data.Settings;

import org.json.JSONObject;

public class GBSettingsGradient {
    private final boolean mEnabled;
    private final int mStart;
    private final int mEnd;

    public GBSettingsGradient(JSONObject gradient) {
        // Missing keys give false and transparent ends, so an absent gradient reads as disabled.
        mEnabled = gradient.optBoolean("enabled");
        mStart = Settings.parseColor(gradient.optString("start"));
        mEnd = Settings.parseColor(gradient.optString("end"));
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }
}
