/*
 * Keeps one process-wide instance that wraps a single SharedPreferences file and exposes it
 * through static getters and setters, so initialize must run before any other call or getInstance
 * throws IllegalStateException. Plain values pass straight to the preferences file, while the
 * encrypted variants run values through the instance's AesCipher and store the resulting string
 * through putString. The prefixed variants also prepend the app identifier before encrypting and
 * require it again after decrypting. JSON objects and maps are stored as unencrypted JSON strings,
 * and every write uses apply on a fresh editor.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.pridalio.android.gamebase.base.common.AesCipher;
import com.pridalio.android.gamebase.base.common.AppIdentifier;
import com.pridalio.android.gamebase.base.common.TextUtilsKt;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Preferences Util Class<br/>
 * getter, setter 메소드만 제공한다.
 */
public class PreferencesUtil {

    /**
     * 앱 식별자를 prefix 로 붙여 암호화된 값에 접근하는 헬퍼 클래스
     */
    public static class PrefixedPreferences {
        /**
         * The identifier and the value are joined before encryption, so with prefix "app" and
         * value "x" the stored string is encrypt("appx").
         */
        public static void putPrefixedString(final String key, final String value) {
            putString(key, getCipher().encrypt(getPrefix() + value));
        }

        public static String getPrefixedString(final String key, final String defaultValue) {
            SharedPreferences pref = getInstance().getPreferences();
            // An absent key returns the default without touching the cipher.
            if (!pref.contains(key)) {
                return defaultValue;
            }

            String temp = pref.getString(key, defaultValue);
            String value = getCipher().decrypt(temp);

            // An empty or null decryption result is treated as no stored value.
            if (TextUtilsKt.isEmpty(value)) {
                return defaultValue;
            }

            // Only a value that still begins with the current identifier is accepted; anything
            // stored without that prefix, such as data written through putEncryptedString, falls
            // through to the default.
            if (value.startsWith(getPrefix())) {
                return value.substring(getPrefix().length());
            }

            return defaultValue;
        }

        public static void putPrefixedInt(final String key, final int value) {
            // The int is stored as its decimal text after the prefix, so 42 with prefix "p"
            // becomes encrypt("p42").
            putString(key, getCipher().encrypt(getPrefix() + value));
        }

        public static int getPrefixedInt(final String key, final int defaultValue) {
            final SharedPreferences pref = getInstance().getPreferences();
            if (!pref.contains(key)) {
                return defaultValue;
            }

            final String temp = pref.getString(key, String.valueOf(defaultValue));
            final String value = getCipher().decrypt(temp);

            if (TextUtilsKt.isEmpty(value)) {
                return defaultValue;
            }

            if (value.startsWith(getPrefix())) {
                final String rawValue = value.substring(getPrefix().length());
                // Text that is not a valid int, including an out-of-range number, is caught here
                // and yields the default.
                try {
                    return Integer.parseInt(rawValue);
                } catch (final Exception e) {
                    // no-op
                }
            }

            return defaultValue;
        }

        private static String getPrefix() {
            return getInstance().prefix;
        }
    }


    /**
     * Set once by initialize and read through getInstance; both are synchronized on the class.
     */
    private static PreferencesUtil instance;

    private final SharedPreferences preferences;
    private final String prefix;
    private final AesCipher cipher;
    /**
     * Passed to AesCipher, which encrypts and decrypts every encrypted and prefixed value in this
     * class.
     */
    private final String cipherTransformation = "AES/CBC/PKCS5Padding";

    /**
     * Only the first initialize call creates the instance; later calls are ignored, including
     * calls that name a different file.
     */
    public static synchronized void initialize(final Context context) {
        if (instance == null) {
            instance = new PreferencesUtil(context, "com.pridalio.gamebase");
        }
    }

    /**
     * Same first-call-wins rule as the default initializer, so the file name only matters if this
     * runs first.
     */
    public static synchronized void initialize(final Context context, final String preferencesFileName) {
        if (instance == null) {
            instance = new PreferencesUtil(context, preferencesFileName);
        }
    }

    private static synchronized PreferencesUtil getInstance() {
        if (instance == null) {
            throw new IllegalStateException("PreferencesUtil is not initialized, call initialize() method first.");
        }

        return instance;
    }

    public PreferencesUtil(final Context context, final String fileName) {
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

        String identifier = AppIdentifier.getIdentifier(context);
        // The prefix must not be null, because the prefixed getters call startsWith and length on
        // it; the literal "null" is used instead.
        if (identifier == null) {
            identifier = "null";
        }

        prefix = identifier;

        cipher = new AesCipher(context, cipherTransformation);
    }

    private SharedPreferences getPreferences() {
        return preferences;
    }

    private static AesCipher getCipher() {
        return getInstance().cipher;
    }

    /**
     * Removes every key in the file, plain, encrypted and prefixed alike.
     */
    public static void clearAll() {
        final Editor edit = getInstance().getPreferences().edit();
        edit.clear();
        edit.apply();
    }

    public static boolean contains(final String key) {
        return getInstance().getPreferences().contains(key);
    }

    public static Map<String, ?> getAll() {
        return getInstance().getPreferences().getAll();
    }

    public static boolean getBoolean(final String key, final boolean defValue) {
        return getInstance().getPreferences().getBoolean(key, defValue);
    }

    public static boolean getEncryptedBoolean(String key, boolean defaultValue) {
        SharedPreferences pref = getInstance().getPreferences();
        // A missing key returns the default without decrypting anything.
        if (!pref.contains(key))
            return defaultValue;

        // The value is read as a String because putEncryptedBoolean stores ciphertext text, not a
        // boolean.
        String b = pref.getString(key, String.valueOf(defaultValue));
        try {
            String result = getCipher().decrypt(b);
            if (result == null) {
                return defaultValue;
            }

            // Boolean.parseBoolean returns true only for "true" (any case), so any other decrypted
            // text reads as false rather than the default.
            return Boolean.parseBoolean(result);
        } catch (Exception e) {
            // ignore
        }

        return defaultValue;
    }

    public static int getEncryptedInt(String key, int defaultValue) {
        SharedPreferences pref = getInstance().getPreferences();
        if (!pref.contains(key))
            return defaultValue;

        String i = pref.getString(key, String.valueOf(defaultValue));
        try {
            // A null decryption gives the default, and a decryption or parse exception is caught
            // and also gives the default.
            String result = getCipher().decrypt(i);
            if (result == null) {
                return defaultValue;
            }

            return Integer.parseInt(result);
        } catch (Exception e) {
            // ignore
        }

        return defaultValue;
    }

    /**
     * Unlike the other encrypted getters, this returns whatever decrypt yields for a present key,
     * without substituting the default for a null or empty result.
     */
    public static String getEncryptedString(String key, String defaultValue) {
        SharedPreferences pref = getInstance().getPreferences();
        if (!pref.contains(key))
            return defaultValue;

        String s = pref.getString(key, defaultValue);
        return getCipher().decrypt(s);
    }

    public static float getFloat(final String key, final float defValue) {
        return getInstance().getPreferences().getFloat(key, defValue);
    }

    public static int getInt(final String key, final int defValue) {
        return getInstance().getPreferences().getInt(key, defValue);
    }

    /**
     * Get an saved JSONObject
     *
     * @param key preference key
     * @return JSONObject, or null if not saved
     * @throws JSONException if the saved string is not valid JSON
     */
    public static JSONObject getJsonObject(final String key) throws JSONException {
        // Reads the plain, unencrypted string written by putJsonObject or putMap; malformed text
        // throws JSONException to the caller.
        String jsonString = getString(key, null);
        return jsonString != null ? new JSONObject(jsonString) : null;
    }

    public static long getLong(final String key, final long defValue) {
        return getInstance().getPreferences().getLong(key, defValue);
    }

    /**
     * Get an saved Map (JSONObject)
     *
     * @param key preference key
     * @return Map, or null if not saved
     * @throws JSONException if the saved string is not valid JSON
     */
    public static Map<String, Object> getMap(final String key) throws JSONException {
        // Returns null when nothing is stored, otherwise converts the parsed object with
        // JsonUtil.toMap.
        JSONObject jsonObject = getJsonObject(key);
        if (jsonObject != null) {
            return JsonUtil.toMap(jsonObject);
        }
        return null;
    }

    public static String getString(final String key, final String defValue) {
        return getInstance().getPreferences().getString(key, defValue);
    }

    public static Set<String> getStringSet(final String key, final Set<String> defValue) {
        return getInstance().getPreferences().getStringSet(key, defValue);
    }

    public static void putBoolean(final String key, final boolean value) {
        // Each plain setter opens its own editor and applies it, so every call is a separate
        // asynchronous write.
        final Editor edit = getInstance().getPreferences().edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    /**
     * The value is stored as an encrypted String, so it has to be read back with
     * getEncryptedBoolean; getBoolean on this key would find a String, not a boolean.
     */
    public static void putEncryptedBoolean(String key, boolean value) {
        putString(key, getCipher().encrypt(String.valueOf(value)));
    }

    public static void putEncryptedInt(String key, int value) {
        putString(key, getCipher().encrypt(String.valueOf(value)));
    }

    /**
     * Encrypt string value and put it in preference.
     *
     * @param key   string key
     * @param value string value to save encrypted.
     */
    public static void putEncryptedString(final String key, final String value) {
        // No prefix is added here, so this value must be read with getEncryptedString, not
        // getPrefixedString.
        putString(key, getCipher().encrypt(value));
    }

    public static void putFloat(final String key, final float value) {
        final Editor edit = getInstance().getPreferences().edit();
        edit.putFloat(key, value);
        edit.apply();
    }

    public static void putInt(final String key, final int value) {
        final Editor edit = getInstance().getPreferences().edit();
        edit.putInt(key, value);
        edit.apply();
    }

    /**
     * Save a JSONObject to preference
     *
     * @param key        preference key
     * @param jsonObject JSONObject to save
     */
    public static void putJsonObject(final String key, final JSONObject jsonObject) {
        // Stored as plain JSON text, with no encryption.
        putString(key, jsonObject.toString());
    }

    public static void putLong(final String key, final long value) {
        final Editor edit = getInstance().getPreferences().edit();
        edit.putLong(key, value);
        edit.apply();
    }

    /**
     * Save a Map to preference
     *
     * @param key preference key
     * @param map Map to save
     * @throws JSONException if the map cannot be converted to JSON
     */
    public static void putMap(final String key, final Map<String, Object> map) throws JSONException {
        // The map is serialized with JsonUtil and stored as plain text, for reading back through
        // getMap.
        putString(key, JsonUtil.toJSONString(map));
    }

    /**
     * The encrypted, prefixed, JSON and map setters all write through this method.
     */
    public static void putString(final String key, final String value) {
        final Editor edit = getInstance().getPreferences().edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * Removing an absent key leaves the file unchanged, and the editor is still applied.
     */
    public static void remove(final String key) {
        final Editor edit = getInstance().getPreferences().edit();
        edit.remove(key);
        edit.apply();
    }
}
