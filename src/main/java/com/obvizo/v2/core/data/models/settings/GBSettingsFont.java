/*
 * Reads a font object from settings into a name, a size and a colour, all fixed at construction.
 */
package com.obvizo.v2.core.data.models.settings;

import com.obvizo.v2.data.Settings;

import org.json.JSONObject;

/** {name, size, color}: a family the machine has, the size in sp. */
public class GBSettingsFont {
    private final String mName;
    private final int mSize;
    private final int mColor;

    public GBSettingsFont(JSONObject font) {
        // Missing keys give "", 0 and transparent. A colour string that does not parse makes
        // parseColor throw.
        mName = font.optString("name");
        mSize = font.optInt("size");
        mColor = Settings.parseColor(font.optString("color"));
    }

    public String getName() {
        return mName;
    }

    public int getSize() {
        return mSize;
    }

    public int getColor() {
        return mColor;
    }
}
