/*
 * Bridges the engine's image-notice calls to the Gamebase ImageNotice SDK. The constructor
 * registers show and close handlers with DelegateManager. The show handler decodes a colour and
 * timeout configuration plus an optional schemeEvent number and opens the notices. It answers
 * through the listener once when they close, using the caller's scheme and handle, and again for
 * each scheme event the SDK reports, under the separate schemeEventImageNotices scheme. The close
 * handler only asks the SDK to close the notices and sends no reply.
 */
package com.pridalio.android.gamebase.plugin;

import android.graphics.Color;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

public class GamebaseImageNoticePlugin {
    private final String domain = GamebasePluginUtil.makeDomain(GamebaseImageNoticePlugin.class.getSimpleName());
    private final String prefix = GamebasePluginUtil.makePrefix(GamebaseImageNoticePlugin.class.getSimpleName());

    private static class Scheme {
        public static final String IMAGE_NOTICE_API_SHOW_IMAGE_NOTICES =  "gamebase://showImageNotices";
        public static final String IMAGE_NOTICE_API_CLOSE_IMAGE_NOTICES =  "gamebase://closeImageNotices";
        /**
         * Never registered as a handler; it is used only as the scheme of outgoing event replies.
         */
        public static final String IMAGE_NOTICE_API_SCHEME_EVENT =  "gamebase://schemeEventImageNotices";
    }

    public GamebaseImageNoticePlugin() {
        DelegateManager.addAsyncDelegate(Scheme.IMAGE_NOTICE_API_SHOW_IMAGE_NOTICES, this::showImageNotices);
        DelegateManager.addAsyncDelegate(Scheme.IMAGE_NOTICE_API_CLOSE_IMAGE_NOTICES, this::closeImageNotices);
    }

    private String showImageNotices(String message, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);
        try {
            Configuration unityConfig = new Gson().fromJson(engineMessage.jsonData, Configuration.class);
            ExtraData extraData = new Gson().fromJson(engineMessage.extraData, ExtraData.class);

            // Color.argb packs the four 0–255 components into one int; for example A 255, R 0, G
            // 0, B 0 gives 0xFF000000, which is opaque black.
            ImageNoticeConfiguration sdkConfig = ImageNoticeConfiguration.newBuilder()
                    .setBackgroundColor(Color.argb(unityConfig.colorA, unityConfig.colorR, unityConfig.colorG, unityConfig.colorB))
                    .setTimeout(unityConfig.timeout)
                    .build();

            // Two callbacks are passed. The first runs when the notices close. The second carries
            // each action URL the SDK reports, with the schemeEvent number as its handle, or 0
            // when extraData is absent.
            Gamebase.ImageNotice.showImageNotices(
                    GamebaseEngine.getCurrentActivity(),
                    sdkConfig,
                    // exception
                    exception -> {
                        // The schemeEvent number is also sent back as text in the last field,
                        // which ties this close reply to the event replies that use the same
                        // number as their handle.
                        NativeMessage nativeMessage = new NativeMessage(
                                engineMessage.scheme,
                                engineMessage.handle,
                                exception,
                                null,
                                String.valueOf((extraData != null) ? extraData.schemeEvent : null));
                        listener.onSendMessage(message, nativeMessage);
                    },
                    // actionURL, exception
                    (actionURL, exception) -> listener.onSendMessage(
                            message,
                            new NativeMessage(
                                    Scheme.IMAGE_NOTICE_API_SCHEME_EVENT,
                                    (extraData != null) ? extraData.schemeEvent : 0,
                                    exception,
                                    actionURL,
                                    null
                            )
                    )
            );
        } catch (Exception exception) {
            // A failure while reading jsonData or building the configuration also lands here, so,
            // unlike the contact plugin, there is no separate code 4 path.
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

        return "";
    }

    /**
     * The listener is never called here, so the engine gets no completion reply for this scheme.
     */
    private String closeImageNotices(String message, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);
        Gamebase.ImageNotice.closeImageNotices(GamebaseEngine.getCurrentActivity());
        return "";
    }

    public class Configuration {
        public int colorA;
        public int colorR;
        public int colorG;
        public int colorB;
        public long timeout;
    }

    public class ExtraData {
        public int schemeEvent;
    }
}
