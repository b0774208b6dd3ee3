package com.pridalio.android.gamebase.webpage;

import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.base.web.WebProtocols;
import com.pridalio.android.gamebase.webview.GamebasePopupWebView;

/**
 * 툴바가 추가된 웹페이지를 표시하기 위한 정보를 Intent 클래스를 이용해
 * 담는 클래스
 */
public class WebPageIntent extends Intent {
    /**
     * Extra keys. Each setter and its getter share one constant. Changing a key's text breaks any
     * reader that uses the literal string instead of the constant.
     */
    public static final String titleText = "title_text";
    public static final String url = "url";
    public static final String fixedFontSize = "fixed_font_size";
    public static final String screenOrientation = "screen_orientation";
    public static final String navigationBarColor = "navigation_bar_color";
    public static final String navigationBarHeight = "navigation_bar_height";
    public static final String navigationBarVisible = "navigation_bar_visible";
    public static final String backButtonVisible = "back_button_visible";
    public static final String backButtonImageResource = "back_button_image_resource";
    public static final String closeButtonImageResource = "close_button_image_resource";
    public static final String layoutResourceId = "layout_resource_id";
    public static final String gamebaseDebugMode = "isGamebaseDebugMode";
    public static final String htmlString = "html_string";
    public static final String pageTypeCode = "page_type_code";
    // Popup Mode Options
    public static final String popupCalcRule = "popupCalcRule";
    /**
     * The ratio getters fall back to 1.0. The dp getters fall back to -1, so an unset dp size can
     * be told apart from zero or any positive size.
     */
    public static final String popupWidthRatio = "popupWidthRatio";
    public static final String popupHeightRatio = "popupHeightRatio";
    public static final String popupWidthDp = "popupWidthDp";
    public static final String popupHeightDp = "popupHeightDp";

    /**
     * getPageTypeCode returns this when no page type was put.
     */
    public static final String defaultPageType = "DEFAULT";

    // Common options
    public static final String autoCloseByCustomScheme = "autoCloseByCustomScheme";
    public static final String renderOutsideSafeArea = "renderOutsideSafeArea";

    @Deprecated
    public static final String webProtocols = "web_protocols";

    public WebPageIntent() {
        super();
    }

    public WebPageIntent(Context context, Class<?> cls) {
        super(context, cls);
    }

    /**
     * Copies the extras of an existing intent, so a received intent can be read through these
     * getters.
     */
    public WebPageIntent(Intent intent) {
        super(intent);
    }

    /**
     * Popup Mode 에서 사용할 크기 계산 규칙을 설정한다.
     *
     * @param rule    계산 규칙 값
     */
    public void setPopupCalcRule(final int rule) {
        putExtra(popupCalcRule, rule);
    }

    public int getPopupCalcRule() {
        // Defaults to 0 when no rule was set.
        return getIntExtra(popupCalcRule, GamebasePopupWebView.CALC_RULE_RATIO);
    }

    /**
     * Popup Mode 에서 기본 가로사이즈(1.0) 에 대한 비율(비율) 을 설정한다.
     *
     * @param widthRatio 가로사이즈 비율.(0.0 ~ 1.0)
     */
    public void setPopupWidthRatio(final float widthRatio) {
        putExtra(popupWidthRatio, widthRatio);
    }

    public float getPopupWidthRatio() {
        return getFloatExtra(popupWidthRatio, 1.0f);
    }

    /**
     * Popup Mode 에서 기본 세로사이즈(1.0) 에 대한 비율(비율) 을 설정한다.
     *
     * @param heightRatio 세로사이즈 비율.(0.0 ~ 1.0)
     */
    public void setPopupHeightRatio(final float heightRatio) {
        putExtra(popupHeightRatio, heightRatio);
    }

    public float getPopupHeightRatio() {
        return getFloatExtra(popupHeightRatio, 1.0f);
    }

    /**
     * Popup Mode 에서 사용하는 Fixed Value - Width
     *
     * @param size 가로사이즈
     */
    public void setPopupWidthDp(final int size) {
        putExtra(popupWidthDp, size);
    }

    /**
     * Popup Mode 에서 사용하는 Fixed Value - Width
     * @return size 가로사이즈
     */
    public int getPopupWidthDp() {
        return getIntExtra(popupWidthDp, -1);
    }

    /**
     * Popup Mode 에서 사용하는 Fixed Value - Height
     *
     * @param size 세로사이즈
     */
    public void setPopupHeightDp(final int size) {
        putExtra(popupHeightDp, size);
    }

    public int getPopupHeightDp() {
        return getIntExtra(popupHeightDp, -1);
    }

    /**
     * 폰트 크기를 고정할지의 여부를 설정한다.
     *
     * @param fixed 폰트 크기 고정 여부
     */
    public void setFixedFontSize(final boolean fixed) {
        putExtra(fixedFontSize, fixed);
    }

    /**
     * Fixed font size and debug mode are both off unless set.
     */
    public boolean getFixedFontSize() {
        return getBooleanExtra(fixedFontSize, false);
    }

    /**
     * 웹페이지의 보일 레이아웃 파일을 지정한다.
     *
     * @param resourceId 레이아웃 파일의 리소스 아이디
     */
    public void setLayoutResourceId(final int resourceId) {
        putExtra(layoutResourceId, resourceId);
    }

    /**
     * In getters that take a default, the caller supplies the fallback. It is used only when the
     * key was never put.
     */
    public int getLayoutResourceId(final int defaultValue) {
        return getIntExtra(layoutResourceId, defaultValue);
    }

    /**
     * 웹페이지 상단에 표시되는 툴바 안의 텍스트
     *
     * @param title 표시될 텍스트
     */
    public void setTitleText(final String title) {
        putExtra(titleText, title);
    }

    public String getTitleText() {
        return getStringExtra(titleText);
    }

    /**
     * 웹 페이지에 보일 URL
     *
     * @param url 보일 URL
     */
    public void setUrl(final String url) {
        // Qualified because the parameter named url hides the key constant. A bare url here would
        // use the page address as the key.
        putExtra(WebPageIntent.url, url);
    }

    public String getUrl() {
        return getStringExtra(url);
    }

    /**
     * 웹 페이지에 보일 HTML 데이터 스트링
     *
     * @param html HTML데이터 스트링
     */
    public void setHtmlString(final String html) {
        putExtra(htmlString, html);
    }

    public String getHtmlString() {
        return getStringExtra(htmlString);
    }

    /**
     * 웹 페이지 종류
     *
     * @param pageTypeCode 웹 페이지 종류
     */
    public void setPageTypeCode(final String pageTypeCode) {
        // Qualified for the same reason: the parameter shadows the key constant.
        putExtra(WebPageIntent.pageTypeCode, pageTypeCode);
    }

    public String getPageTypeCode() {
        final String type = getStringExtra(pageTypeCode);
        // A missing extra reads as DEFAULT and never as null. A null that was put explicitly also
        // reads as DEFAULT.
        return type == null ? defaultPageType : type;
    }

    /**
     * 우측 상단에 위치하는 X 버튼의 이미지
     *
     * @param resId      버튼에 표시할 이미지의 리소스 아이디
     */
    public void setCloseButtonImageResource(final int resId) {
        putExtra(closeButtonImageResource, resId);
    }

    public int getCloseButtonImageResource(final int defaultValue) {
        return getIntExtra(closeButtonImageResource, defaultValue);
    }

    /**
     * 좌측 상단에 위치하는 back 버튼의 이미지
     *
     * @param resId      버튼에 표시할 이미지의 리소스 아이디
     */
    public void setBackButtonImageResource(final int resId) {
        putExtra(backButtonImageResource, resId);
    }

    public int getBackButtonImageResource(final int defaultValue) {
        return getIntExtra(backButtonImageResource, defaultValue);
    }

    /**
     * back 버튼의 표시 여부를 설정한다.
     *
     * @param enabled 표시 여부
     */
    public void setBackButtonVisible(final boolean enabled) {
        putExtra(backButtonVisible, enabled);
    }

    public boolean getBackButtonVisible(final boolean defaultValue) {
        return getBooleanExtra(backButtonVisible, defaultValue);
    }

    /**
     * NavigationBar 의 표시 여부를 설정한다.
     *
     * @param enabled 표시 여부
     */
    public void setNavigationBarVisible(final boolean enabled) {
        putExtra(navigationBarVisible, enabled);
    }

    public boolean getNavigationBarVisible() {
        // Unlike most flags here, the navigation bar is shown unless it is explicitly turned off.
        return getBooleanExtra(navigationBarVisible, true);
    }

    /**
     * NavigationBar 의 색상을 설정한다.
     *
     * @param color NavigationBar 색상
     */
    public void setNavigationBarColor(final int color) {
        putExtra(navigationBarColor, color);
    }

    public int getNavigationBarColor(final int defaultValue) {
        return getIntExtra(navigationBarColor, defaultValue);
    }

    /**
     * NavigationBar 의 높이를 설정한다.
     *
     * @param height NavigationBar 높이
     */
    public void setNavigationBarHeight(final int height) {
        putExtra(WebPageIntent.navigationBarHeight, height);
    }

    public int getNavigationBarHeight(final int defaultValue) {
        return getIntExtra(navigationBarHeight, defaultValue);
    }

    /**
     * 고정할 Orientation 을 설정한다.
     *
     * @param type Orientation 종류
     */
    public void setScreenOrientation(final int type) {
        putExtra(screenOrientation, type);
    }

    public int getScreenOrientation(final int defaultValue) {
        return getIntExtra(screenOrientation, defaultValue);
    }

    /**
     * @param debugMode gamebase debug mode 설정 여부.
     */
    public void setGamebaseDebugMode(boolean debugMode) {
        putExtra(gamebaseDebugMode, debugMode);
    }

    public boolean isGamebaseDebugMode() {
        return getBooleanExtra(gamebaseDebugMode, false);
    }
    /**
     * webpage에서 커스텀 스키마를 만났을때 닫을지 여부를 설정한다.
     * 기본값은 true: 닫는다.
     *
     * @param enabled 닫기 여부. true이면 닫는다.
     */
    public void setAutoCloseByCustomScheme(final boolean enabled) {
        putExtra(WebPageIntent.autoCloseByCustomScheme, enabled);
    }

    public boolean getAutoCloseByCustomScheme() {
        // Defaults to true, matching the documented default of closing when a custom scheme is
        // met.
        return getBooleanExtra(WebPageIntent.autoCloseByCustomScheme, true);
    }

    /**
     * 디스플레이의 safearea 밖의 UI를 표현하도록 한다.
     * 기본값은 false: safearea 안쪽으로 UI를 표현한다.
     *
     * @param enabled safearea 밖 표현 여부
     */
    public void setRenderOutsideSafeArea(final boolean enabled) {
        putExtra(renderOutsideSafeArea, enabled);
    }
    public boolean getRenderOutsideSafeArea() {
        // Defaults to false, so the UI stays inside the safe area unless this is enabled.
        return getBooleanExtra(WebPageIntent.renderOutsideSafeArea, false);
    }

    /**
     * 웹 프로토콜 정보를 설정한다.
     * @param protocols 프로토콜 데이터
     */
    @Deprecated
    public void setWebProtocols(final WebProtocols protocols) {
        putExtra(webProtocols, protocols);
    }

    @Deprecated
    public WebProtocols getWebProtocols() {
        // A missing extra returns null. The cast throws ClassCastException if some other
        // Parcelable was stored under this key.
        return (WebProtocols) getParcelableExtra(webProtocols);
    }
};
