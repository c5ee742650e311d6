/*
 * Holds the app's layout sizes, font sizes, delays and colours as global static state. initialize
 * picks the phone or tablet profile from a boolean resource and copies its constants into the
 * static fields. It then turns each fraction into pixels with getDimensionFromFrac, which scales
 * by screenWidth, so heights scale with width too. Until initialize runs, those fields keep their
 * zero or starting values. The colour getters chain back to three theme colours, so changing one
 * of them recolours edges, score text and buttons together.
 */
package io.renbefen.dbandroid;

import android.content.Context;

public class Settings {

    /**
     * Profile fractions, each relative to screen width; they stay zero until initialize copies
     * them from phone or tablet.
     */
    public static float markerWidthFrac = 0, markerHeightFrac = 0, edgeLengthFrac = 0, edgeBreadthFrac = 0, cpElementSizeFrac = 0;
    public static float cpUndosLeftHeightFrac = 0;
    /**
     * Same on both profiles; on a 1080-pixel-wide screen 0.018 gives 19.44, truncated to 19
     * pixels.
     */
    public static final float cpXOffsetFrac = 0.018f, cpYOffsetFrac = 0.018f;

    /**
     * Set first in initialize; screenWidth is the base of every derived pixel size and of the
     * compatibility check.
     */
    public static int screenWidth = 0, screenHeight = 0;
    /**
     * Copied from the profile and used to derive screenshotHeight from screenshotWidth.
     */
    public static float heightToWidthRatio = 0;

    /**
     * Pixel sizes filled in by initialize from the fractions above; they stay zero before that.
     */
    public static int edgeLength = 0, edgeBreadth = 0, edgeCornerRadius = 0, cornerWidth = 0, cornerHeight = 0;
    public static int markerWidth = 0, markerHeight = 0, adHeight = 0, adWidth = 0;
    public static int cpXOffset = 0, cpYOffset = 0, cpAvatarWidth = 0, cpAvatarHeight = 0, cpScoreWidth = 0, cpScoreHeight = 0;
    public static int cpButtonWidth = 0, cpButtonHeight = 0, cpUndosLeftWidth = 0, cpUndosLeftHeight = 0;
    public static float cpButtonFontSize = 0;
    public static int menuButtonWidth = 0, backButtonWidth = 0, menuButtonHeight = 0;
    public static float screenshotWidthFrac = 0;
    public static int screenshotWidth = 0, screenshotHeight = 0;
    public static float scoreFontSize = 0, undosLeftFontSize = 0;
    /**
     * These starting values match the phone profile and hold only until initialize overwrites
     * them.
     */
    public static float titleFontSize = 28, subtitleFontSize = 29;
    public static int subtitleYOffset = 0;
    public static float helpPromptFontSize = 0;
    public static int helpPromptYOffset = 0;
    /**
     * A fixed pixel height, not scaled by screen width.
     */
    public static int helpPromptHeight = 200;
    public static float menuButtonFontSize = 20;
    public static float menuButtonHeightFrac = 0;
    public static int numMenuButtons = 6;
    /**
     * titleHeight and subtitleHeight feed helpPromptYOffset in initialize.
     */
    public static final int titleHeight = 100;
    public static final int subtitleHeight = 100;
    public static int profilePicBorderWidth = 6;
    public static int profilePicCornerRadius = 20;
    public static final int menuButtonPadding = 10;
    public static final int titleYOffset = 40;
    public static int cpProfilePicBorderWidth = 3;
    /**
     * Stays zero until initialize copies cpButtonCornerRadius into it.
     */
    public static int cpProfilePicCornerRadius = 0;
    public static int cpButtonCornerRadius = 5;
    public static int cpUndosLeftCornerRadius = 3;
    /**
     * Replaced in initialize by half the menu button height.
     */
    public static int menuButtonCornerRadius = 0;
    public static int shareButtonCornerRadius = 15;
    public static int backButtonCornerRadius = 28;

    public static int textfieldCornerRadius = 5;
    public static int backButtonBorderWidth = 3;
    /**
     * An eighth of screen width, the same on both profiles; 1080 pixels gives a 135-pixel back
     * button.
     */
    public static final float backButtonWidthFrac = 1/8f;
    public static final float menuButtonWidthFrac = 0.8f;

    public static final float defaultFontSize = 16;
    public static int playerNameMaxLength = 10;
    public static final String appName = "Dots & Boxes Ultimate";

    public static final float balanceLabelFontSize = 18;
    public static final float profileTitleFontSize = 32;
    public static final float resultLabelFontSize = 24;
    public static final float sharePromptFontSize = 14;
    public static final float statsFontSize = 20;
    public static final float vcTitleFontSize = 32;
    public static final float profileBalanceFontSize = 18;
    public static final float displayNameFontSize = 24;
    public static final float madeByFontSize = 24;
    public static final int undosLeftLabelGrowth100 = 25;
    public static final int undosLeftLabelGrowth10 = 10;

    public static final boolean CONSUME_AD_PURCHASE = false;
    public static final boolean DEBUG = false;
    public static final int buffer = 3;

    /**
     * Only screens wider than 480 pixels count as usable; because screenWidth stays 0 until
     * initialize runs, calling this earlier returns false.
     */
    static boolean isDeviceCompatible() {
        return screenWidth > 480;
    }

    /**
     * Interface fields are implicitly public static final; the splash screen passes toastDuration
     * to postDelayed, so there it counts milliseconds.
     */
    public interface Delays {
        long buttonShiftDelay = 40;
        long buttonDisappearDuration = 200;
        long buttonRemovalExtraWaitDuration = 200;
        long computerMoveDelay = 150;
        long screenshotDelay = 150;
        long shareMessageToastDuration = 2000;
        long toastDuration = 1000;
        long toastIAPDuration = 5000;

        // Delay between explanations in help.
        long helpStepDelay = 2000;
    }

    /**
     * Root colour for computer edges and computer score text.
     */
    public static String getComputerThemeColour() {
        return Settings.Colours.lightBlue800;
    }

    /**
     * Root colour for human edges and human score text.
     */
    public static String getHumanThemeColour() {
        return Settings.Colours.pink700;
    }

    /**
     * Root colour for neutral edges, enabled control-panel buttons and menu buttons.
     */
    public static String getNeutralThemeColour() {
        return Colours.bluegrey700;
    }

    public static String getOpenEdgeColour() {
        return Settings.Colours.lightGray;
    }

    public static String getHumanEdgeColour() {
        return getHumanThemeColour();
    }

    /**
     * Returns the same colour as getHumanEdgeColour.
     */
    public static String getLastHumanEdgeColour() {
        return getHumanThemeColour();
    }

    public static String getComputerEdgeColour() {
        return getComputerThemeColour();
    }

    /**
     * Returns the same colour as getComputerEdgeColour.
     */
    public static String getLastComputerEdgeColour() {
        return getComputerThemeColour();
    }

    public static String getNeutralEdgeColour() {
        return getNeutralThemeColour();
    }

    public static String getComputerScoreTextColour() {
        return getComputerThemeColour();
    }

    public static String getHumanScoreTextColour() {
        return getHumanThemeColour();
    }

    public static String getControlPanelEnabledButtonBgColour() {
        return getNeutralThemeColour();
    }

    /**
     * Disabled control-panel buttons reuse the open-edge colour.
     */
    public static String getControlPanelDisabledButtonBgColour() {
        return getOpenEdgeColour();
    }

    public static String getControlPanelButtonTintColour() {
        return Settings.Colours.white;
    }

    public static String getGameViewBackgroundColour() {
        return Settings.Colours.white;
    }

    public static String getMenuViewBackgroundColour() {
        return Settings.Colours.white;
    }

    /**
     * Follows the enabled control-panel colour, which is itself the neutral theme colour.
     */
    public static String getMenuButtonBackgroundColour() {
        return Settings.getControlPanelEnabledButtonBgColour();
    }

    public static String getBackButtonBackgroundColour() {
        return Colours.darkRed;
    }

    /**
     * @return Colour of menu button titles
     */
    public static String getMenuButtonTitleColour() {
        return Settings.Colours.white;
    }

    public static String getProfileViewBackgroundColour() {
        return Settings.Colours.white;
    }

    public static String getAboutViewBackgroundColour() {
        return Settings.Colours.white;
    }

    public static String getHelpViewBackgroundColour() {
        return Settings.Colours.white;
    }

    public static String getResultViewBackgroundColour() {
        return Settings.Colours.white;
    }

    public static String getShareButtonBackgroundColour() {
        return Colours.darkRed;
    }

    public static String getShareButtonTitleColour() {
        // Reuses the result view's background colour, so the title follows any change to that
        // background.
        return Settings.getResultViewBackgroundColour();
    }

    public static String getUndosLeftBackgroundColour() {
        return Colours.darkRed;
    }

    public static String getUndosLeftTextColour() {
        return Settings.Colours.white;
    }

    /**
     * Colour strings in #RRGGBB form, which Color.parseColor accepts.
     */
    static interface Colours {

        /**
         * %06X pads to six uppercase hex digits, so black becomes "#000000" and not "#0".
         */
        public static final String white = String.format("#%06X", 0xFFFFFF);
        public static final String black = String.format("#%06X", 0x000000);
        public static final String lightBlue800 = "#0277BD";

        public static final String linkBlue = "#007AFF";
        public static final String navy = "#333E5B";
        public static final String lightGray = "#F0F0F0";
        public static final String bluegrey700 = "#455A64";
        public static final String pink700 = "#F50057";
        public static final String websiteBlue = "#404664";
        public static final String darkRed = "#C43939";
    }

    /**
     * Phone profile constants, copied by initialize when the isTablet resource is false.
     */
    interface phone {
        float markerWidthFrac = 0.052f;
        float markerHeightFrac = 0.052f;
        float edgeLengthFrac = 0.125f;
        float edgeBreadthFrac = 0.05f;
        float cpElementSizeFrac = 0.123f;
        float cpUndosLeftHeightFrac = 0.05f;
        /**
         * 16.0f makes this float division, about 1.778.
         */
        float heightToWidthRatio = 16.0f / 9;
        float cpButtonFontSize = 28.0f;
        float scoreFontSize = 32.0f;
        float undosLeftFontSize = 14.0f;
        float titleFontSize = 28.0f;
        float subtitleFontSize = 29.0f;
        int subtitleYOffset = 100;
        float helpPromptFontSize = 12;
        float menuButtonFontSize = 20;
        float menuButtonHeightFrac = 0.125f;
        int adWidth = 320;
        int adHeight = 50;
        float screenshotWidthFrac = 0.34f;
    }

    /**
     * Tablet profile constants, copied by initialize when the isTablet resource is true.
     */
    interface tablet {
        float markerWidthFrac = 0.032f;
        float markerHeightFrac = 0.032f;
        float edgeLengthFrac = 0.110f;
        float edgeBreadthFrac = 0.03f;
        float cpElementSizeFrac = 0.09f;
        float cpUndosLeftHeightFrac = 0.04f;
        /**
         * About 1.333, so tablet screenshots come out less tall relative to their width than phone
         * ones.
         */
        float heightToWidthRatio = 4.0f / 3;
        float cpButtonFontSize = 28.0f;
        float scoreFontSize = 40.0f;
        float undosLeftFontSize = 22.0f;
        float titleFontSize = 42.0f;
        float subtitleFontSize = 44.0f;
        int subtitleYOffset = 100;
        float helpPromptFontSize = 16;
        float menuButtonFontSize = 32;
        float menuButtonHeightFrac = 0.107f;
        int adWidth = 768;
        int adHeight = 66;
        float screenshotWidthFrac = 0.17f;
    }

    /**
     * Must run before any code reads the derived sizes; it stores the screen size, copies one
     * profile, then derives every pixel size from screenWidth.
     */
    public static void initialize(int scrwidth, int scrheight, Context context) {

        screenWidth = scrwidth;
        screenHeight = scrheight;

        // The boolean comes from the context's resources, so which profile is used depends on the
        // resource configuration, not on the measured size.
        boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {

            //use tablet fractions
            heightToWidthRatio = tablet.heightToWidthRatio;
            markerWidthFrac = tablet.markerWidthFrac;
            markerHeightFrac = tablet.markerHeightFrac;
            edgeLengthFrac = tablet.edgeLengthFrac;
            edgeBreadthFrac = tablet.edgeBreadthFrac;
            cpElementSizeFrac = tablet.cpElementSizeFrac;
            cpUndosLeftHeightFrac = tablet.cpUndosLeftHeightFrac;
            cpButtonFontSize = tablet.cpButtonFontSize;
            scoreFontSize = tablet.scoreFontSize;
            undosLeftFontSize = tablet.undosLeftFontSize;
            titleFontSize = tablet.titleFontSize;
            subtitleFontSize = tablet.subtitleFontSize;
            subtitleYOffset = tablet.subtitleYOffset;
            helpPromptFontSize = tablet.helpPromptFontSize;
            menuButtonFontSize = tablet.menuButtonFontSize;
            screenshotWidthFrac = tablet.screenshotWidthFrac;
            menuButtonHeightFrac = tablet.menuButtonHeightFrac;

            adWidth = tablet.adWidth;
            adHeight = tablet.adHeight;
        }
        else {
            //use phone fractions
            heightToWidthRatio = phone.heightToWidthRatio;
            markerWidthFrac = phone.markerWidthFrac;
            markerHeightFrac = phone.markerHeightFrac;
            edgeLengthFrac = phone.edgeLengthFrac;
            edgeBreadthFrac = phone.edgeBreadthFrac;
            cpElementSizeFrac = phone.cpElementSizeFrac;
            cpUndosLeftHeightFrac = phone.cpUndosLeftHeightFrac;
            cpButtonFontSize = phone.cpButtonFontSize;
            scoreFontSize = phone.scoreFontSize;
            undosLeftFontSize = phone.undosLeftFontSize;
            titleFontSize = phone.titleFontSize;
            subtitleFontSize = phone.subtitleFontSize;
            subtitleYOffset = phone.subtitleYOffset;
            helpPromptFontSize = phone.helpPromptFontSize;
            menuButtonFontSize = phone.menuButtonFontSize;
            menuButtonHeightFrac = phone.menuButtonHeightFrac;
            screenshotWidthFrac = phone.screenshotWidthFrac;
            adWidth = phone.adWidth;
            adHeight = phone.adHeight;
        }

        // On a 1080-pixel-wide phone, 0.125 gives a 135-pixel edge length, and 0.05 gives a
        // 54-pixel breadth.
        edgeLength = getDimensionFromFrac(edgeLengthFrac);
        edgeBreadth = getDimensionFromFrac(edgeBreadthFrac);
        // A zero radius keeps edges square-cornered.
        edgeCornerRadius = 0;

        markerWidth = getDimensionFromFrac(markerWidthFrac);
        markerHeight = getDimensionFromFrac(markerHeightFrac);

        // The width fractions are profile-independent constants; only the height fraction differs
        // between phone and tablet.
        menuButtonWidth = getDimensionFromFrac(menuButtonWidthFrac);
        backButtonWidth = getDimensionFromFrac(backButtonWidthFrac);
        menuButtonHeight = getDimensionFromFrac(menuButtonHeightFrac);

        screenshotWidth = getDimensionFromFrac(screenshotWidthFrac);
        // On a 1080-pixel-wide phone the width is 367 (from 367.2), and 367 times about 1.778 is
        // 652.4, truncated to 652.
        screenshotHeight = (int)(screenshotWidth*heightToWidthRatio);

        cpXOffset = getDimensionFromFrac(cpXOffsetFrac);
        cpYOffset = getDimensionFromFrac(cpYOffsetFrac);

        // Width and height use the same fraction, so avatars, score boxes and buttons are square;
        // 0.123 times 1080 is 132 pixels.
        cpAvatarWidth = getDimensionFromFrac(cpElementSizeFrac);
        cpAvatarHeight = getDimensionFromFrac(cpElementSizeFrac);

        cpScoreWidth = getDimensionFromFrac(cpElementSizeFrac);
        cpScoreHeight = getDimensionFromFrac(cpElementSizeFrac);

        cpButtonWidth = getDimensionFromFrac(cpElementSizeFrac);
        cpButtonHeight = getDimensionFromFrac(cpElementSizeFrac);

        // Both sides use the height fraction, so the undos-left box is also square.
        cpUndosLeftWidth = getDimensionFromFrac(cpUndosLeftHeightFrac);
        cpUndosLeftHeight = getDimensionFromFrac(cpUndosLeftHeightFrac);

        // Both profiles give 100 + 100 + 100/2 = 250 pixels.
        helpPromptYOffset = subtitleYOffset + titleHeight + subtitleHeight/2;

        // Integer division; a 135-pixel button gets a radius of 67, so its short ends are fully
        // rounded.
        menuButtonCornerRadius = menuButtonHeight / 2;

        // The corner pieces are squares whose side equals the edge thickness.
        cornerWidth = edgeBreadth;
        cornerHeight = edgeBreadth;

        // Copies the current cpButtonCornerRadius of 5, so later changes to the button radius do
        // not carry over.
        cpProfilePicCornerRadius = cpButtonCornerRadius;

        DnBUtils.dd("Edge length: " + edgeLength + ", Avatar(Height: " + cpAvatarHeight + ", Width: " + cpAvatarWidth + ")");
    }

    /**
     * Truncates toward zero; every size, horizontal or vertical, is a fraction of screenWidth.
     */
    static int getDimensionFromFrac(float frac) {
        // A zero width only triggers a log message; the method still returns 0 and does not throw.
        if (screenWidth == 0) DnBUtils.dd("FATAL: Function called before setting dependency.");
        return (int) (screenWidth * frac);
    }
}
