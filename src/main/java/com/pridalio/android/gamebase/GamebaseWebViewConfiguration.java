package com.pridalio.android.gamebase;

import android.content.Context;
import android.graphics.Color;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.common.ResourceUtils;
import com.pridalio.android.gamebase.webview.GamebasePopupWebView;

/**
 * WebView configuration.
 */
public class GamebaseWebViewConfiguration extends ValueObject {

    /**
     * Each call returns a fresh Builder holding the defaults set in the Builder constructor, so
     * two callers never share one builder.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Gets the specified resource ID of the back button image.
     *
     * @return The specified resource ID of the back button image.
     */
    public int getBackButtonImageResource() {
        return mBackButtonImageResource;
    }

    /**
     * Gets the color of the background WebView.
     *
     * @return The color of the background WebView.
     */
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * Gets the specified resource ID of the close button image.
     *
     * @return The specified resource ID of the close button image.
     */
    public int getCloseButtonImageResource() {
        return mCloseButtonImageResource;
    }

    /**
     * Gets the color of the navigation bar.
     *
     * @return The color of the navigation bar.
     */
    public int getNavigationBarColor() {
        return mNavigationBarColor;
    }

    /**
     * Gets the height of the navigation bar.
     *
     * @return The height of the navigation bar.
     */
    public int getNavigationBarHeight() {
        // Returns -1 unless a height was set. The value is stored exactly as given, with no unit
        // conversion in this class.
        return mNavigationBarHeight;
    }

    /**
     * Gets the rule for calculating the size of the popup.
     *
     * @return The rule for calculating the size of the popup.
     */
    public int getPopupCalcRule() {
        return mPopupCalcRule;
    }

    /**
     * Gets the height of the popup. (Setting value in dp)
     *
     * @return The height of the popup. (Setting value in dp)
     */
    public int getPopupHeightDp() {
        // Returns -1 unless a height was set.
        return mPopupHeightDp;
    }

    /**
     * Gets the ratio of the height of the popup.
     *
     * @return The ratio of the height of the popup.
     */
    public float getPopupHeightRatio() {
        // Returns 1.0 unless set. Nothing in this class keeps it within 0 to 1.
        return mPopupHeightRatio;
    }

    /**
     * Gets the width of the popup. (Setting value in dp)
     *
     * @return The width of the popup. (Setting value in dp)
     */
    public int getPopupWidthDp() {
        // Returns -1 unless a width was set.
        return mPopupWidthDp;
    }

    /**
     * Gets the ratio of the width of the popup.
     *
     * @return The ratio of the width of the popup.
     */
    public float getPopupWidthRatio() {
        return mPopupWidthRatio;
    }

    /**
     * Gets the orientation of the screen.
     *
     * @return the orientation of the screen.
     */
    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    /**
     * Gets the style of the WebView.
     *
     * @return the style of the WebView.
     */
    public int getStyle() {
        return mStyle;
    }

    /**
     * Gets the title text.
     *
     * @return The title text, default value is {@code null}.
     */
    public String getTitleText() {
        return mTitleText;
    }

    /**
     * Gets whether the WebView is automatically closed when navigating to a URL using a custom scheme.
     *
     * @return Returns whether the WebView is automatically closed when navigating to a URL using a custom scheme.
     */
    public boolean isAutoCloseByCustomScheme() {
        // Defaults to true.
        return mAutoCloseByCustomScheme;
    }

    /**
     * Gets whether the back button is displayed.
     *
     * @return Returns whether the back button is displayed.
     */
    public boolean isBackButtonVisible() {
        return mBackButtonVisible;
    }

    /**
     * Determine whether user configured font scale.
     *
     * @return Returns whether to user configured font scale.
     */
    public boolean isFixedFontSize() {
        return mFixedFontSize;
    }

    /**
     * Gets whether the navigation bar is displayed.
     *
     * @return Returns whether the navigation bar is displayed.
     */
    public boolean isNavigationBarVisible() {
        return mNavigationBarVisible;
    }

    /**
     * Determine whether to render outside the safe area.
     *
     * @return Returns whether to render outside the safe area.
     */
    public boolean isRenderOutsideSafeArea() {
        return mRenderOutsideSafeArea;
    }

    /**
     * All fields are final and set only from a Builder, so an instance never changes after
     * build(). Adding a setting means updating this list, the private constructor, Builder.from
     * and the Builder constructor; a path that is missed leaves the new field at its Java default.
     */
    private final int mStyle;
    private final int mScreenOrientation;
    private final int mBackgroundColor;
    private final int mNavigationBarColor;
    private final int mNavigationBarHeight;
    private final int mBackButtonImageResource;
    private final int mCloseButtonImageResource;
    private final int mPopupCalcRule;
    private final int mPopupWidthDp;
    private final int mPopupHeightDp;
    private final float mPopupWidthRatio;
    private final float mPopupHeightRatio;
    private final String mTitleText;
    private final boolean mBackButtonVisible;
    private final boolean mNavigationBarVisible;
    private final boolean mFixedFontSize;
    private final boolean mRenderOutsideSafeArea;
    private final boolean mAutoCloseByCustomScheme;

    /**
     * Copies every Builder field by value, so later changes to the Builder do not reach an
     * instance that is already built. Sharing the String reference cannot carry changes across,
     * because String is immutable.
     */
    private GamebaseWebViewConfiguration(Builder builder) {
        mStyle = builder.mStyle;
        mScreenOrientation = builder.mScreenOrientation;
        mBackgroundColor = builder.mBackgroundColor;
        mNavigationBarColor = builder.mNavigationBarColor;
        mBackButtonVisible = builder.mBackButtonVisible;
        mNavigationBarVisible = builder.mNavigationBarVisible;
        mNavigationBarHeight = builder.mNavigationBarHeight;
        mTitleText = builder.mTitleText;
        mFixedFontSize = builder.mFixedFontSize;
        mBackButtonImageResource = builder.mBackButtonImageResource;
        mCloseButtonImageResource = builder.mCloseButtonImageResource;
        mPopupCalcRule = builder.mPopupCalcRule;
        mPopupWidthRatio = builder.mPopupWidthRatio;
        mPopupHeightRatio = builder.mPopupHeightRatio;
        mPopupWidthDp = builder.mPopupWidthDp;
        mPopupHeightDp = builder.mPopupHeightDp;
        mAutoCloseByCustomScheme = builder.mAutoCloseByCustomScheme;
        mRenderOutsideSafeArea = builder.mRenderOutsideSafeArea;
    }

    /**
     * Returns a Builder preloaded with the original's values, for deriving a changed copy; the
     * original itself is never modified. A null original throws NullPointerException on the first
     * field read in from().
     */
    public static Builder newBuilder(GamebaseWebViewConfiguration original) {
        return Builder.from(original);
    }

    /**
     * {@link GamebaseWebViewConfiguration}을 생성하는 Builder 클래스입니다.
     */
    public static class Builder {

        /**
         * Must copy the same eighteen fields that the private constructor reads. A field missed
         * here would fall back to its default in every derived copy.
         */
        public static Builder from(GamebaseWebViewConfiguration webViewConfiguration) {
            final Builder builder = GamebaseWebViewConfiguration.newBuilder();

            builder.mStyle = webViewConfiguration.mStyle;
            builder.mScreenOrientation = webViewConfiguration.mScreenOrientation;
            builder.mBackgroundColor = webViewConfiguration.mBackgroundColor;
            builder.mNavigationBarColor = webViewConfiguration.mNavigationBarColor;
            builder.mBackButtonVisible = webViewConfiguration.mBackButtonVisible;
            builder.mNavigationBarVisible = webViewConfiguration.mNavigationBarVisible;
            builder.mNavigationBarHeight = webViewConfiguration.mNavigationBarHeight;
            builder.mTitleText = webViewConfiguration.mTitleText;
            builder.mFixedFontSize = webViewConfiguration.mFixedFontSize;
            builder.mBackButtonImageResource = webViewConfiguration.mBackButtonImageResource;
            builder.mCloseButtonImageResource = webViewConfiguration.mCloseButtonImageResource;
            builder.mPopupCalcRule = webViewConfiguration.mPopupCalcRule;
            builder.mPopupWidthRatio = webViewConfiguration.mPopupWidthRatio;
            builder.mPopupHeightRatio = webViewConfiguration.mPopupHeightRatio;
            builder.mPopupWidthDp = webViewConfiguration.mPopupWidthDp;
            builder.mPopupHeightDp = webViewConfiguration.mPopupHeightDp;
            builder.mAutoCloseByCustomScheme = webViewConfiguration.mAutoCloseByCustomScheme;
            builder.mRenderOutsideSafeArea = webViewConfiguration.mRenderOutsideSafeArea;

            return builder;
        }

        /**
         * Defaults are a white background and navigation bar, back button and navigation bar
         * shown, auto-close on custom scheme on, and fixed font size and rendering outside the
         * safe area off. Both popup ratios start at 1.0, and the navigation bar height and both
         * popup dp sizes start at -1. Style, orientation, calc rule and both image resources start
         * at 0, and 0 is never a valid Android resource ID.
         */
        public Builder() {
            mStyle = 0;
            mScreenOrientation = 0;
            mBackgroundColor = Color.WHITE;
            mNavigationBarColor = Color.WHITE;
            mBackButtonVisible = true;
            mNavigationBarVisible = true;
            mNavigationBarHeight = -1;
            mTitleText = null;
            mFixedFontSize = false;
            mBackButtonImageResource = 0;
            mCloseButtonImageResource = 0;
            mPopupCalcRule = GamebasePopupWebView.CALC_RULE_RATIO;
            mPopupWidthRatio = 1.0f;
            mPopupHeightRatio = 1.0f;
            mPopupWidthDp = -1;
            mPopupHeightDp = -1;
            mAutoCloseByCustomScheme = true;
            mRenderOutsideSafeArea = false;
        }

        /**
         * Builds the configuration.
         *
         * @return An instance of {@link GamebaseWebViewConfiguration}.
         */
        public GamebaseWebViewConfiguration build() {
            // Each call makes a new instance from the Builder's current values. One Builder can
            // therefore produce several configurations and still be changed afterwards.
            return new GamebaseWebViewConfiguration(this);
        }

        /**
         * Sets whether the WebView is automatically closed when navigating to a URL using a custom scheme.
         *
         * @param enabled Whether to close automatically.
         * @return An instance of {@code Builder}.
         */
        public Builder enableAutoCloseByCustomScheme(boolean enabled) {
            mAutoCloseByCustomScheme = enabled;
            return this;
        }

        /**
         * Sets whether to configure the font scale.
         *
         * @param enabled Whether to configure the font scale.
         * @return An instance of {@code Builder}.
         */
        public Builder enableFixedFontSize(boolean enabled) {
            mFixedFontSize = enabled;
            return this;
        }

        /**
         * Sets the specified resource ID of the back button image.
         *
         * @param resId The specified resource ID of the back button image.
         * @return An instance of {@code Builder}.
         */
        public Builder setBackButtonImageResource(int resId) {
            mBackButtonImageResource = resId;
            return this;
        }

        /**
         * Sets whether the back button is displayed.
         *
         * @param visible Whether the back button is displayed.
         * @return An instance of {@code Builder}.
         */
        public Builder setBackButtonVisible(boolean visible) {
            mBackButtonVisible = visible;
            return this;
        }

        /**
         * Sets the color of the background WebView.
         *
         * @param color The color of the background WebView.
         * @return An instance of {@code Builder}.
         */
        public Builder setBackgroundColor(int color) {
            mBackgroundColor = color;
            return this;
        }

        /**
         * Sets the specified resource ID of the close button image.
         *
         * @param resId The specified resource ID of the close button image.
         * @return An instance of {@code Builder}.
         */
        public Builder setCloseButtonImageResource(int resId) {
            mCloseButtonImageResource = resId;
            return this;
        }

        /**
         * Sets the color of the navigation bar.
         *
         * @param color color of the navigation bar.
         * @return An instance of {@code Builder}.
         */
        public Builder setNavigationBarColor(int color) {
            mNavigationBarColor = color;
            return this;
        }

        /**
         * Sets the height of the navigation bar.
         *
         * @param size The height of the navigation bar.
         * @return An instance of {@code Builder}.
         */
        public Builder setNavigationBarHeight(int size) {
            // Stored as given, like every setter here, with no range check, so any negative value
            // is accepted as well as the default -1.
            mNavigationBarHeight = size;
            return this;
        }

        /**
         * Sets whether the navigation bar is displayed.
         *
         * @param visible Whether the navigation bar is displayed.
         * @return An instance of {@code Builder}.
         */
        public Builder setNavigationBarVisible(boolean visible) {
            mNavigationBarVisible = visible;
            return this;
        }

        /**
         * Sets the rule for calculating the size of the popup.
         *
         * @param rule The rule for calculating the size of the popup.
         * @return An instance of {@code Builder}.
         */
        public Builder setPopupCalcRule(int rule) {
            mPopupCalcRule = rule;
            return this;
        }

        /**
         * Sets the height of the popup. (Setting value in dp)
         *
         * @param height The height of the popup.
         * @return An instance of {@code Builder}.
         */
        public Builder setPopupHeightDp(int height) {
            mPopupHeightDp = height;
            return this;
        }

        /**
         * Sets the ratio of the height of the popup.
         *
         * @param ratioHeight The ratio of the height of the popup.
         * @return An instance of {@code Builder}.
         */
        public Builder setPopupHeightRatio(float ratioHeight) {
            // Stored without a range check; a ratio above 1 or below 0 is kept as is.
            mPopupHeightRatio = ratioHeight;
            return this;
        }

        /**
         * Sets the width of the popup. (Setting value in dp)
         *
         * @param width The width of the popup.
         * @return An instance of {@code Builder}.
         */
        public Builder setPopupWidthDp(int width) {
            mPopupWidthDp = width;
            return this;
        }

        /**
         * Sets the ratio of the width of the popup.
         *
         * @param ratioWidth The ratio of the width of the popup.
         * @return An instance of {@code Builder}.
         */
        public Builder setPopupWidthRatio(float ratioWidth) {
            mPopupWidthRatio = ratioWidth;
            return this;
        }

        /**
         * Sets whether to render outside the safe area.
         *
         * @param enabled Whether to render outside the safe area.
         * @return An instance of {@code Builder}.
         */
        public Builder setRenderOutsideSafeArea(boolean enabled) {
            mRenderOutsideSafeArea = enabled;
            return this;
        }

        /**
         * Sets the orientation of the screen.
         *
         * @param orientation The orientation of the screen.
         * @return An instance of {@code Builder}.
         */
        public Builder setScreenOrientation(int orientation) {
            mScreenOrientation = orientation;
            return this;
        }

        /**
         * Sets the style of the WebView.
         *
         * @param style The style of the WebView.
         * @return An instance of {@code Builder}.
         */
        public Builder setStyle(int style) {
            mStyle = style;
            return this;
        }

        /**
         * Sets the title text.
         *
         * @param titleText The title text.
         * @return An instance of {@code Builder}.
         */
        public Builder setTitleText(String titleText) {
            // Null is accepted and is the same as the default.
            mTitleText = titleText;
            return this;
        }

        /**
         * Resolves resName as a drawable through ResourceUtils. It writes the same field as
         * setBackButtonImageResource(int), so whichever of the two overloads is called last wins.
         */
        public Builder setBackButtonImageResource(Context context, String resName) {
            mBackButtonImageResource = ResourceUtils.getResourceId(context, resName, "drawable");
            return this;
        }

        /**
         * Writes the same field as setCloseButtonImageResource(int), so the last call of either
         * overload wins.
         */
        public Builder setCloseButtonImageResource(Context context, String resName) {
            mCloseButtonImageResource = ResourceUtils.getResourceId(context, resName, "drawable");
            return this;
        }

        /**
         * These are mutable working copies of the configuration fields. Only build() and from()
         * move values between them and the final fields.
         */
        private String mTitleText;
        private int mStyle;
        private int mScreenOrientation;
        private int mBackgroundColor;
        private int mNavigationBarColor;
        private int mNavigationBarHeight;
        private int mBackButtonImageResource;
        private int mCloseButtonImageResource;
        private int mPopupCalcRule;
        private int mPopupWidthDp;
        private int mPopupHeightDp;
        private float mPopupWidthRatio;
        private float mPopupHeightRatio;
        private boolean mBackButtonVisible;
        private boolean mNavigationBarVisible;
        private boolean mFixedFontSize;
        private boolean mRenderOutsideSafeArea;
        private boolean mAutoCloseByCustomScheme;
    }
}
