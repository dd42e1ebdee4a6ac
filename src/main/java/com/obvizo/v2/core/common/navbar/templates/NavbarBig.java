/*
 * Configures a large navbar template from per-section settings. After inflateViews binds the child
 * views, initNavbarUI chooses a text title or a title image, shows an optional baseline and action
 * button, sizes the bar, loads its background image and styles the bottom border. Most fields it
 * writes belong to CommonNavbar, so initNavbarUI must run after inflateViews. Scroll and
 * left-button notifications are ignored, and translucency adds navbar effect 2 to the base rule.
 */
package com.obvizo.v2.core.common.navbar.templates;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvizo.bachataday.R;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.views.GBButton;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class NavbarBig extends CommonNavbar {
    private static final String TAG = "NavbarBig";

    private RelativeLayout container;
    private GBTextView mBaseline;
    private GBButton mActionButton;

    /**
     * Read from settings in initNavbarUI; isNavbarTranslucent treats the value 2 as translucent.
     */
    public int mNavbarEffect = 0;

    public NavbarBig(Context context) {
        super(context);
    }

    public NavbarBig(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavbarBig(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Binds views from the navbar_big layout; container is used later by getContainer and
     * setBackgroundOverlayColor, which fail if called before this.
     */
    @Override
    protected void inflateViews() {
        mBackground = findViewById(R.id.template_navbar_banner);
        mTitle = findViewById(R.id.template_navbar_title);
        mTitleImage = findViewById(R.id.template_navbar_title_image);
        mButtonsLeftContainer = findViewById(R.id.template_navbar_buttons_left);
        mButtonsRightContainer = findViewById(R.id.template_navbar_buttons_right);
        container = findViewById(R.id.containerNavBar);
        mCircleBandArrow = findViewById(R.id.template_navbar_arrow);
        mBaseline = findViewById(R.id.template_navbar_baseline);
        mActionButton = findViewById(R.id.template_navbar_action_button);
    }

    @Override
    protected void initNavbarUI(String sectionId, int subsectionIndex) {
        mSectionId = sectionId;

        backgroundColor = NavbarSettings.getGbsettingsSectionsNavbarBackgroundcolor(sectionId);
        gradientBackground = NavbarSettings.getGbsettingsSectionsNavbarBackgroundcolorgradient(sectionId);

        mNavbarEffect = NavbarSettings.getGbsettingsSectionsNavbarEffect(sectionId);

        //Title Font
        mTitle.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarTitlefont(sectionId));
        mTitle.setIncludeFontPadding(false);

        //Title Gradient
        GBSettingsGradient titleGradient = NavbarSettings.getGbsettingsSectionsNavbarTitlefontColorgradient(sectionId);

        if (titleGradient.isEnabled()) {
            mTitle.setGBSettingsGradient(titleGradient);
        }

        String titleImage = NavbarSettings.getGbsettingsSectionsNavbarTitleimageImageUrl(sectionId);

        // Show-title wins over the title image; if neither applies, both views keep their current
        // visibility and content.
        if (NavbarSettings.getGbsettingsSectionsNavbarShowTitle(mSectionId)) {

            titleImageMode = false;
            mTitle.setVisibility(VISIBLE);
            mTitleImage.setVisibility(GONE);

            String title;
            SettingsConstants.CategoryTemplate categoryTemplate = Settings.getGbsettingsSectionsCategoriesTemplate(sectionId);
            boolean isCategoryLeftMenu = categoryTemplate == SettingsConstants.CategoryTemplate.CIRCLEBAND;
            boolean isCategoryDropdown = categoryTemplate == SettingsConstants.CategoryTemplate.DROPDOWN;
            // The subsection title is used only when categories are neither circleband nor
            // dropdown, subsections are enabled with more than one, and an index was given;
            // example: 3 subsections, another template and index 1 give subsection 1's title.
            if (!isCategoryLeftMenu && !isCategoryDropdown && Settings.getGbsettingsSectionsSubsectionsEnabled(sectionId)
                    && Settings.getGbsettingsSectionsSubsectionsCount(sectionId) > 1
                    && subsectionIndex != -1) {
                title = Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, subsectionIndex);
            } else {
                title = NavbarSettings.getGbsettingsSectionsNavbarTitle(sectionId);
            }

            // An invalid title leaves the previous text in place.
            if (Utils.isStringValid(title)) {
                mTitle.setText(title);
            }

        } else if (titleImage != null && !"".equals(titleImage)) {
            titleImageMode = true;

            mTitle.setVisibility(GONE);
            mTitleImage.setVisibility(VISIBLE);

            mTitleImage.setImageDrawable(DataManager.instance().getSettingsDrawable(titleImage));
        }

        String baseline = NavbarSettings.getGbsettingsSectionsNavbarBaseline(mSectionId);

        if (Utils.isStringValid(baseline)) {
            // The baseline font is applied only when there is text to show.
            mBaseline.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarBaselineFont(mSectionId));
            mBaseline.setText(baseline);
            mBaseline.setVisibility(VISIBLE);
        } else {
            mBaseline.setVisibility(GONE);
        }

        String label = NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitle(mSectionId);

        if (Utils.isStringValid(label)) {

            mActionButton.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitlefont(mSectionId));
            mActionButton.setText(label);

            // The URL is first offered to the internal link manager, and only if that returns
            // false is it opened in a custom browser; the cast requires the view's context to be
            // an Activity.
            mActionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = NavbarSettings.getGbsettingsSectionsNavbarActionbuttonUrl(mSectionId);
                    if (!GBLinksManager.instance().processInternalLink(url, GBLinkContextBundle.createSectionContext(NavbarBig.this.getContext(), url, mSectionId))) {
                        IntentUtils.startCustomBrowser((Activity) getContext(), url, mSectionId);
                    }
                }
            });

            // The button text color comes from the same title font set just above.
            mActionButton.styleButton(NavbarSettings.getGbsettingsSectionsNavbarActionbuttonBackgroundcolor(mSectionId),
                    null,
                    NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitlefont(mSectionId).getColor());
            mActionButton.setVisibility(VISIBLE);


        } else {
            mActionButton.setVisibility(GONE);
        }

        // Fills the parent's width at the base class's navbarHeight.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navbarHeight));

        GBLog.i(TAG, "isImage");
        String image = NavbarSettings.getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(sectionId);
        GBLog.i(TAG, "backgroundImage " + image);
        // Loads the effect background image together with backgroundColor through DataManager.
        mBackground.setImageDrawable(DataManager.getDefaultDrawableRecized(
                image,
                backgroundColor, 0,
                40,
                640,
                88));

        initBottomBorder();

        // Both title forms share the base class's logo click listener.
        mTitle.setOnClickListener(onLogoClickListener);
        mTitleImage.setOnClickListener(onLogoClickListener);
    }

    /**
     * Sets the bottom border height and color from settings; the cast requires the border's parent
     * to be a RelativeLayout.
     */
    private void initBottomBorder() {
        mBottomBorder = findViewById(R.id.bottom_border);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBottomBorder.getLayoutParams();
        layoutParams.height = NavbarSettings.getGbsettingsSectionsNavbarBorderheight(mSectionId);
        mBottomBorder.setLayoutParams(layoutParams);
        mBottomBorder.setBackgroundColor(NavbarSettings.getGbsettingsSectionsNavbarBorderColor(mSectionId));
    }

    @Override
    protected void centerTitle() {
    }

    @Override
    protected int getLayoutID() {
        return R.layout.navbar_big;
    }

    @Override
    protected int getTemplate() {
        return 2;
    }

    public View getContainer() {
        return container;
    }

    @Override
    public void refreshNavbarState(int scrollingCompute) {
        // no op
    }

    @Override
    public boolean isNavbarTranslucent() {
        return super.isNavbarTranslucent() || (mNavbarEffect == 2); //Translucent mode
    }

    @Override
    public void notifyScrollChanged(int scroll, int scrollYDest, int maxScroll) {
        // no op
    }

    @Override
    public void setBackgroundOverlayColor(int overlayColor) {
        // Paints the inner container rather than this view itself.
        container.setBackgroundColor(overlayColor);
    }

    @Override
    public void notifyLeftButtonShown() {
        // no op
    }
}
