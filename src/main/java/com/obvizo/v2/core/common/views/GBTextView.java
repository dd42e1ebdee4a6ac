/*
 * A TextView styled from settings: a font sets the typeface, the size in sp and the colour, and a
 * gradient paints the glyphs through a shader on the text paint.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

public class GBTextView extends TextView {
    public GBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGBSettingsFont(GBSettingsFont font) {
        applyFont(this, font);
    }

    /** Start colour at the text's top, end colour at its bottom. */
    public void setGBSettingsGradient(GBSettingsGradient gradient) {
        // The gradient spans y from 0 to the text size in pixels, measured from the view's top.
        // CLAMP holds the end colour beyond that, so any text lower down is drawn entirely in the
        // end colour.
        getPaint().setShader(new LinearGradient(0, 0, 0, getTextSize(),
                gradient.getStart(), gradient.getEnd(), Shader.TileMode.CLAMP));
    }

    /**
     * Package-visible so GBButton can reuse it. An unknown family name falls back to the default
     * typeface, and an absent font's size 0 sets the text size to 0.
     */
    static void applyFont(TextView view, GBSettingsFont font) {
        view.setTypeface(Typeface.create(font.getName(), Typeface.NORMAL));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
        view.setTextColor(font.getColor());
    }
}
