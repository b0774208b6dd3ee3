/*
 * Holds the app's and the device's values that go to the SDK server, as one eagerly created
 * singleton. Config values are pushed in through package-private setters and returned unchanged.
 * Device values are read fresh from Android on every call. initialize must run before the
 * context-based values (key, SIM country, operator) and the chosen display language are available.
 * Listeners registered here hear only about a store code being replaced.
 */
package com.pridalio.android.gamebase;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.common.LocaleUtil;
import com.pridalio.android.gamebase.callback.CoreDataListener;
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoWrongChangedStoreCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app's and the device's values that the SDK sends to its server. It works before a context
 * is given (values read from the device are then empty).
 */
public final class GamebaseSystemInfo {
    /**
     * Returned by getSdkVersion, so callers read the version there, not from this constant.
     */
    static final String SDK_VERSION = "2.56.1";

    /**
     * Created at class load, so getInstance never returns null and needs no locking.
     */
    private static final GamebaseSystemInfo INSTANCE = new GamebaseSystemInfo();

    /**
     * The application context is kept, not the one passed in, so the long-lived singleton does not
     * hold an Activity.
     */
    private Context context;
    private GamebaseLanguage gamebaseLanguage;
    private GamebaseConfiguration configuration;
    private String appId;
    private String appVersion;
    private String zoneType;
    private String gameEngine;
    private String serverApiVersion;
    private String storeCode;
    private boolean enabled;
    /**
     * Listeners are stored as a set, so adding the same one twice has no effect. The copy-on-write
     * set lets listeners be added during a store code notification without breaking the loop.
     */
    private final Set<CoreDataListener> systemInfoListeners = new CopyOnWriteArraySet<>();

    public static GamebaseSystemInfo getInstance() {
        return INSTANCE;
    }

    private GamebaseSystemInfo() {
    }

    void initialize(Context context, GamebaseLanguage gamebaseLanguage) {
        // The given context must not be null, or this line throws before the language is stored.
        this.context = context.getApplicationContext();
        this.gamebaseLanguage = gamebaseLanguage;
    }

    public GamebaseLanguage getGamebaseLanguage() {
        return gamebaseLanguage;
    }

    /**
     * The SDK's own server addresses. None is known here: the configuration's server URL gives it.
     */
    List<String> getServerUrlList() {
        // A new empty list is returned on every call, so a caller that changes it affects nothing
        // here.
        return new ArrayList<>();
    }

    void addOnSystemInfoListener(CoreDataListener listener) {
        systemInfoListeners.add(listener);
    }

    void removeAllOnSystemInfoListener() {
        systemInfoListeners.clear();
    }

    void setConfiguration(GamebaseConfiguration configuration) {
        this.configuration = configuration;
    }

    public GamebaseConfiguration getConfiguration() {
        return configuration;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    void setZoneType(String zoneType) {
        this.zoneType = zoneType;
    }

    public String getZoneType() {
        return zoneType;
    }

    void setGameEngine(String gameEngine) {
        this.gameEngine = gameEngine;
    }

    public String getGameEngine() {
        return gameEngine;
    }

    void setServerApiVersion(String serverApiVersion) {
        this.serverApiVersion = serverApiVersion;
    }

    public String getServerApiVersion() {
        return serverApiVersion;
    }

    /**
     * A store code that replaces another one already set is told to the listeners.
     */
    void setStoreCode(String storeCode) {
        // The old value is kept so a change can be detected. Setting "A" when none was set tells
        // no one, and setting "A" again tells no one. Changing "A" to "B", or "A" to null,
        // notifies every listener with both codes.
        String currStoreCode = this.storeCode;
        // The field is updated before listeners run, so a listener calling getStoreCode already
        // sees the new code.
        this.storeCode = storeCode;
        if (currStoreCode != null && !currStoreCode.equals(storeCode)) {
            GamebaseSystemInfoWrongChangedStoreCode changed = new GamebaseSystemInfoWrongChangedStoreCode(currStoreCode, storeCode);
            for (CoreDataListener listener : systemInfoListeners) {
                listener.onStoreCodeChangedData(changed);
            }
        }
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getOsCodeForGamebaseServer() {
        return "AOS";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceLanguageCode() {
        return LocaleUtil.getLanguage();
    }

    public String getDisplayLanguageCode() {
        // Before initialize, or if it was given a null language, the device language is used.
        return gamebaseLanguage == null ? getDeviceLanguageCode() : gamebaseLanguage.getDisplayLanguageCode();
    }

    public String getCountryCodeOfDevice() {
        return Locale.getDefault().getCountry();
    }

    public String getCountryCodeOfUSIM() {
        TelephonyManager telephony = telephony();
        // The country is upper-cased with Locale.ROOT, so the result does not depend on the device
        // locale; for example "kr" becomes "KR". It is empty before initialize.
        return telephony == null ? "" : telephony.getSimCountryIso().toUpperCase(Locale.ROOT);
    }

    public String getNetworkOperatorName() {
        TelephonyManager telephony = telephony();
        return telephony == null ? "" : telephony.getNetworkOperatorName();
    }

    public String getNetworkName() {
        String name = GamebaseNetworkManager.getInstance().getNetworkTypeName();
        // A null network name becomes an empty string, so callers never get null from here.
        return name == null ? "" : name;
    }

    /**
     * The device's key: its ANDROID_ID, or empty before a context is given.
     */
    public String getDeviceKey() {
        // String.valueOf turns a null result from Settings into the text "null", not an empty
        // string.
        return context == null ? "" : String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * A random id made once per install, for guest login.
     */
    public String getGuestUUID() {
        // The first call stores a new random id, and later calls return the stored one. Clearing
        // the stored preferences makes the next call create a different id.
        String uuid = PreferencesUtil.getString("gamebase_guest_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            PreferencesUtil.putString("gamebase_guest_uuid", uuid);
        }
        return uuid;
    }

    private TelephonyManager telephony() {
        // Null before initialize, which the telephony-based getters turn into empty strings.
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
