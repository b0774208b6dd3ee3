package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import java.util.Map;

public class GamebaseContactPlugin {
    /**
     * domain and prefix are derived from the class name once per instance; domain tags every error
     * reply and prefix tags every warning log line.
     */
    private final String domain = GamebasePluginUtil.makeDomain(GamebaseContactPlugin.class.getSimpleName());
    private final String prefix = GamebasePluginUtil.makePrefix(GamebaseContactPlugin.class.getSimpleName());

    /**
     * These scheme strings are the keys the engine sends; a message reaches the matching method
     * below only after the constructor has registered it.
     */
    private static class Scheme {
        public static final String CONTACT_API_OPEN_CONTACT =  "gamebase://openContact";
        public static final String CONTACT_API_OPEN_CONTACT_WITH_CONFIGURATION =  "gamebase://openContactWithConfiguration";
        public static final String CONTACT_API_REQUEST_CONTACT_URL = "gamebase://requestContactURL";
        public static final String CONTACT_API_REQUEST_CONTACT_URL_WITH_CONFIGURATION = "gamebase://requestContactURLWithConfiguration";
    }

    /**
     * Handlers are registered here, so an instance must exist before the engine sends any contact
     * scheme.
     */
    public GamebaseContactPlugin() {
        DelegateManager.addAsyncDelegate(Scheme.CONTACT_API_OPEN_CONTACT, this::openContact);
        DelegateManager.addAsyncDelegate(Scheme.CONTACT_API_OPEN_CONTACT_WITH_CONFIGURATION, this::openContactWithConfiguration);
        DelegateManager.addAsyncDelegate(Scheme.CONTACT_API_REQUEST_CONTACT_URL, this::requestContactURL);
        DelegateManager.addAsyncDelegate(Scheme.CONTACT_API_REQUEST_CONTACT_URL_WITH_CONFIGURATION, this::requestContactURLWithConfiguration);
    }

    /**
     * Opens the contact page with no configuration. The engine message is parsed only inside the
     * completion callback, where scheme and handle are echoed; the SDK's exception is forwarded
     * unchanged, with the remaining two NativeMessage arguments left null.
     */
    private void openContact(String message, GamebaseListener listener) {
        try {
            Gamebase.Contact.openContact(
                    GamebaseEngine.getCurrentActivity(),
                    exception -> {
                        EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);
                        NativeMessage nativeMessage = new NativeMessage(
                                engineMessage.scheme,
                                engineMessage.handle,
                                exception,
                                null,
                                null
                        );
                        listener.onSendMessage(message, nativeMessage);
                    }
            );
        } catch (Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));

            // The message is parsed again here because the copy parsed in the callback is out of
            // scope; the error reply still echoes the caller's scheme and handle.
            EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);
            listener.onSendMessage(
                    message,
                    GamebasePluginUtil.makeErrorMessage(
                            engineMessage.scheme,
                            engineMessage.handle,
                            12001,
                            domain,
                            exception
                    )
            );
        }
    }

    private void openContactWithConfiguration(String message, GamebaseListener listener) {
        ContactConfiguration contactConfig = null;

        // Parsed before both try blocks so that both error paths and the SDK callback can echo
        // scheme and handle.
        EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);
        try {
            // The configuration arrives as a JSON string inside jsonData; if it is absent, Gson
            // returns null and the next call throws, so a missing configuration is reported the
            // same way as a malformed one.
            Configuration unityConfig = new Gson().fromJson(engineMessage.jsonData, Configuration.class);
            contactConfig = unityConfig.getSdkConfiguration();
        } catch (Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));

            // Parse failures reply with code 4 rather than 12001, and the return keeps the SDK
            // from being opened without a configuration.
            listener.onSendMessage(
                    message,
                    GamebasePluginUtil.makeErrorMessage(
                            engineMessage.scheme,
                            engineMessage.handle,
                            4,
                            domain,
                            exception
                    )
            );
            return;
        }

        try {
            Gamebase.Contact.openContact(
                    GamebaseEngine.getCurrentActivity(),
                    contactConfig,
                    exception -> {
                        // Same reply shape as openContact, but reuses the engineMessage parsed up
                        // front.
                        NativeMessage nativeMessage = new NativeMessage(
                                engineMessage.scheme,
                                engineMessage.handle,
                                exception,
                                null,
                                null
                        );
                        listener.onSendMessage(message, nativeMessage);
                    }
            );
        } catch (Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
            listener.onSendMessage(
                    message,
                    GamebasePluginUtil.makeErrorMessage(
                            engineMessage.scheme,
                            engineMessage.handle,
                            12001,
                            domain,
                            exception
                    )
            );
        }
    }

    /**
     * Asks the SDK for the contact page URL without opening it; the URL given to the callback
     * becomes the fourth NativeMessage argument, next to any exception.
     */
    private void requestContactURL(String message, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);
        try {
            Gamebase.Contact.requestContactURL((url, exception) -> {
                NativeMessage nativeMessage = new NativeMessage(
                        engineMessage.scheme,
                        engineMessage.handle,
                        exception,
                        url,
                        null
                );
                listener.onSendMessage(message, nativeMessage);
            });
        } catch (Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
            listener.onSendMessage(
                    message,
                    GamebasePluginUtil.makeErrorMessage(
                            engineMessage.scheme,
                            engineMessage.handle,
                            12001,
                            domain,
                            exception
                    )
            );
        }
    }

    /**
     * Combines the two-step pattern of openContactWithConfiguration with the URL reply of
     * requestContactURL: code 4 for an unreadable configuration, 12001 if the SDK call throws, and
     * otherwise the URL and exception from the callback.
     */
    private void requestContactURLWithConfiguration(String message, GamebaseListener listener) {
        ContactConfiguration contactConfig = null;

        EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);
        try {
            Configuration unityConfig = new Gson().fromJson(engineMessage.jsonData, Configuration.class);
            contactConfig = unityConfig.getSdkConfiguration();
        } catch (Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
            listener.onSendMessage(
                    message,
                    GamebasePluginUtil.makeErrorMessage(
                            engineMessage.scheme,
                            engineMessage.handle,
                            4,
                            domain,
                            exception
                    )
            );
            return;
        }

        try {
            Gamebase.Contact.requestContactURL(contactConfig, (url, exception) -> {
                NativeMessage nativeMessage = new NativeMessage(
                        engineMessage.scheme,
                        engineMessage.handle,
                        exception,
                        url,
                        null
                );
                listener.onSendMessage(message, nativeMessage);
            });
        } catch (Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
            listener.onSendMessage(
                    message,
                    GamebasePluginUtil.makeErrorMessage(
                            engineMessage.scheme,
                            engineMessage.handle,
                            12001,
                            domain,
                            exception
                    )
            );
        }
    }

    /**
     * Mirrors the engine-side JSON, and Gson fills the fields by name, so renaming one silently
     * leaves it null. For example {"userName":"player1"} yields userName "player1" with null maps
     * and a null URL.
     */
    public class Configuration {
        public Map<String, String> additionalParameters;
        public String userName;
        public String additionalURL;
        public Map<String, String> extraData;

        /**
         * Copies all four fields into the SDK builder unchanged, nulls included; any validation is
         * left to ContactConfiguration.
         */
        public ContactConfiguration getSdkConfiguration() {
            return ContactConfiguration.newBuilder()
                    .setUserName(userName)
                    .setExtraData(extraData)
                    .setAdditionalURL(additionalURL)
                    .setAdditionalParameters(additionalParameters)
                    .build();
        }
    }
}
