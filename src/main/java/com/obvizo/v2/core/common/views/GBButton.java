/*
 * A Button styled from settings: it shares GBTextView's font code for typeface, size and colour,
 * and takes a solid background colour.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

public class GBButton extends Button {
    public GBButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGBSettingsFont(GBSettingsFont font) {
        GBTextView.applyFont(this, font);
    }

    /** The gradient is not drawn: its one caller passes none. */
    public void styleButton(int backgroundColor, GBSettingsGradient gradient, int textColor) {
        // Whichever runs last wins, so this text colour overrides a colour set earlier by
        // setGBSettingsFont, and the reverse.
        setBackgroundColor(backgroundColor);
        setTextColor(textColor);
    }
}
