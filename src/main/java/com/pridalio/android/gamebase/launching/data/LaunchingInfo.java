/*
 * Wraps the launching reply, keeping its values in private nested holders and exposing only flat
 * getters over them. Each getter steps from launching to app to the inner object. It returns null,
 * or -1 for the terms sequence, as soon as any level is missing, so a partial reply gives absent
 * values instead of an exception.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.List;
import java.util.Map;

/**
 * The launching information the server replies with:
 * {"launching": {"status", "app": {"typeCode", "language", "idP", "ignoredSchemes"}, "notice",
 * "appKeys", "iapIdMap"}, "tcgbClient": {...}}.
 */
public class LaunchingInfo extends ValueObject {
    private Launching launching;
    private LaunchingTcgbClient tcgbClient;

    public LaunchingStatus getStatus() {
        return launching == null ? null : launching.status;
    }

    public String getAppTypeCode() {
        return app() == null ? null : app().typeCode;
    }

    /**
     * True only when both launching and its notice are present. In every other case getNoticeInfo
     * gives null.
     */
    public boolean hasNoticeInfo() {
        return launching != null && launching.notice != null;
    }

    public NoticeInfo getNoticeInfo() {
        return launching == null ? null : launching.notice;
    }

    /**
     * @return the app key the launching data holds for a partner product ("iap", "push"...)
     */
    public String getAppKey(String partnerCode) {
        // A missing appKeys map and a partner code the map does not hold both give null.
        return launching == null || launching.appKeys == null ? null : launching.appKeys.get(partnerCode);
    }

    public Map<String, String> getIapIdMap() {
        return launching == null ? null : launching.iapIdMap;
    }

    /**
     * @return each IdP's settings by IdP name
     */
    public Map<String, Object> getIdpInfo() {
        return app() == null ? null : app().idP;
    }

    public List<String> getIgnoredSchemes() {
        return app() == null ? null : app().ignoredSchemes;
    }

    public LaunchingTcgbClient getTcgbClient() {
        return tcgbClient;
    }

    public String getDefaultLanguageCodeFromLaunching() {
        return app() == null || app().language == null ? null : app().language.defaultLanguage;
    }

    public String getDeviceLanguageCodeFromLaunching() {
        return app() == null || app().language == null ? null : app().language.deviceLanguage;
    }

    /**
     * Shared first step of every app-level getter: it gives null when either launching or
     * launching.app is missing.
     */
    private App app() {
        return launching == null ? null : launching.app;
    }

    /**
     * Holds the parts of the "launching" object that the getters above read.
     */
    private static class Launching {
        private LaunchingStatus status;
        private App app;
        private NoticeInfo notice;
        private Map<String, String> appKeys;
        private Map<String, String> iapIdMap;
    }

    private static class App {
        private String typeCode;
        private Language language;
        /**
         * Values are kept as plain Object, so callers of getIdpInfo must cast each IdP's settings
         * themselves.
         */
        private Map<String, Object> idP;
        private List<String> ignoredSchemes;
        // Terms and contact
        private Terms terms;
        private CustomerService customerService;
    }

    private static class Language {
        private String defaultLanguage;
        private String deviceLanguage;
    }

    // Terms and contact: launching.app.terms {url, termsSeq, termsVersion} is the terms
    // page and the terms now in force; launching.app.customerService {url} is the contact page.
    public String getTermsUrl() {
        return app() == null || app().terms == null ? null : app().terms.url;
    }

    /**
     * Gives -1 when launching, app or terms is missing. That is also the value Terms starts with,
     * so in both cases a caller sees the same -1.
     */
    public int getTermsSeq() {
        return app() == null || app().terms == null ? -1 : app().terms.termsSeq;
    }

    public String getTermsVersion() {
        return app() == null || app().terms == null ? null : app().terms.termsVersion;
    }

    public String getCustomerServiceUrl() {
        return app() == null || app().customerService == null ? null : app().customerService.url;
    }

    private static class Terms {
        private String url;
        /**
         * Starts at -1 and keeps that value unless the reply sets it.
         */
        private int termsSeq = -1;
        private String termsVersion;
    }

    private static class CustomerService {
        private String url;
    }
}
