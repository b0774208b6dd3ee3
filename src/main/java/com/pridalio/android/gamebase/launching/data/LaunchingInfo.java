package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The launching information the server replies with.
 */
public class LaunchingInfo extends ValueObject {
    private Launching launching;

    public String getDefaultLanguageCodeFromLaunching() {
        return launching == null || launching.app == null || launching.app.language == null ? null : launching.app.language.defaultLanguage;
    }

    public String getDeviceLanguageCodeFromLaunching() {
        return launching == null || launching.app == null || launching.app.language == null ? null : launching.app.language.deviceLanguage;
    }

    public static class Launching {
        private App app;
    }

    public static class App {
        private Language language;
    }

    public static class Language {
        private String defaultLanguage;
        private String deviceLanguage;
    }

    // Web view (issue 6): schemes the web view does not load.
    private java.util.List<String> ignoredSchemes;

    public java.util.List<String> getIgnoredSchemes() {
        return ignoredSchemes;
    }
}
