/*
 * Base class for navbar views. Every constructor inflates the subclass's layout into this frame
 * and then lets the subclass look up its child views. Later, initNavbar reads the section's
 * height, hands the section and subsection to the subclass for styling, and then centres the
 * title. The logo listener sends the user to the home section through the internal-link path.
 */
package com.obvizo.v2.core.common.navbar.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.Settings;

/** Base of the navbar templates: inflates getLayoutID() into itself, then inflateViews(). */
public abstract class CommonNavbar extends FrameLayout {
    protected ImageView mBackground;
    protected GBTextView mTitle;
    protected ImageView mTitleImage;
    protected LinearLayout mButtonsLeftContainer;
    protected LinearLayout mButtonsRightContainer;
    protected ImageView mCircleBandArrow;
    protected View mBottomBorder;
    protected String mSectionId;
    /**
     * These four are set by subclasses while styling; isNavbarTranslucent reads backgroundColor.
     */
    protected int backgroundColor;
    protected GBSettingsGradient gradientBackground;
    protected boolean titleImageMode;
    protected int navbarHeight;

    /**
     * Builds "<scheme>#!section=<home id>" and passes it to the links manager, which opens it in
     * the splash screen; the current section id goes along as context.
     */
    protected final OnClickListener onLogoClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=" + Settings.getHomeSectionId();
            GBLinksManager.instance().processInternalLink(url, GBLinkContextBundle.createSectionContext(getContext(), url, mSectionId));
        }
    };

    public CommonNavbar(Context context) {
        super(context);
        inflate();
    }

    public CommonNavbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate();
    }

    public CommonNavbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate();
    }

    /**
     * Runs from the super constructor, before a subclass's own field initialisers, so getLayoutID
     * and inflateViews must not depend on subclass fields.
     */
    private void inflate() {
        // Attaching to this frame makes the inflated views its children, so inflateViews can find
        // them with findViewById.
        LayoutInflater.from(getContext()).inflate(getLayoutID(), this, true);
        inflateViews();
    }

    /** Sets the navbar up for a section and its subsection at subsectionIndex, -1 for none. */
    public void initNavbar(String sectionId, int subsectionIndex) {
        // The height is read before initNavbarUI so subclasses can size views from navbarHeight.
        // centerTitle runs last, once the title has its text and font.
        navbarHeight = NavbarSettings.getGbsettingsSectionsNavbarHeight(sectionId);
        initNavbarUI(sectionId, subsectionIndex);
        centerTitle();
    }

    public boolean isNavbarTranslucent() {
        // Any alpha below 255 counts: "#80000000" has alpha 128 and is translucent. An unset
        // colour is transparent, with alpha 0, so it is translucent too.
        return Color.alpha(backgroundColor) < 255;
    }

    protected abstract void inflateViews();

    protected abstract void initNavbarUI(String sectionId, int subsectionIndex);

    protected abstract void centerTitle();

    protected abstract int getLayoutID();

    protected abstract int getTemplate();

    public abstract void refreshNavbarState(int scrollingCompute);

    public abstract void notifyScrollChanged(int scroll, int scrollYDest, int maxScroll);

    public abstract void setBackgroundOverlayColor(int overlayColor);

    public abstract void notifyLeftButtonShown();
}
