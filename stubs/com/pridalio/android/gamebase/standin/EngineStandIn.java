/*
 * Sets the activity, wraps scheme, handle and quoted data into one JSON event for DelegateManager,
 * and records each reply.
 */
package com.pridalio.android.gamebase.standin;

import android.app.Activity;

import org.json.JSONObject;

import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for a game engine's bridge (the engine itself is not rebuilt): it sends engine messages
 * to the plug-ins' entry point from its activity, and keeps every reply the plug-ins send back.
 */
public class EngineStandIn implements GamebaseListener {
    public final List<NativeMessage> replies = new CopyOnWriteArrayList<>();

    public EngineStandIn(Activity activity) {
        GamebaseEngine.setCurrentActivity(activity);
    }

    public void send(String scheme, int handle, String jsonData, String extraData) {
        DelegateManager.onAsyncEvent("{\"scheme\":\"" + scheme + "\",\"handle\":" + handle
                + (jsonData == null ? "" : ",\"jsonData\":" + JSONObject.quote(jsonData))
                + (extraData == null ? "" : ",\"extraData\":" + JSONObject.quote(extraData)) + "}", this);
    }

    @Override
    public void onSendMessage(String message, NativeMessage nativeMessage) {
        replies.add(nativeMessage);
    }
}
