/*
 * Wraps a NetworkManager created in initialize and publishes each status change to observers as
 * "network" data, with the status as code and a type name as message. The query methods return
 * null, -1 or false and log an error until initialize has run.
 */
package com.pridalio.android.gamebase;

import android.content.Context;

import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObserverData;

/**
 * This class dispatches network events to notify observers of network state changes.
 *
 */
final class GamebaseNetworkManager {

    private static class Holder {
        private static final GamebaseNetworkManager INSTANCE = new GamebaseNetworkManager();
    }

    /**
     * Null until initialize; each initialize replaces it with a new instance.
     */
    private NetworkManager networkManager;

    NetworkManager.StatusListener statusListener = new NetworkManager.StatusListener() {
        @Override
        public void onStatusChanged(int status) {
            GamebaseNetworkManager.this.onStatusChanged(status);
        }
    };

    public static GamebaseNetworkManager getInstance() {
        return GamebaseNetworkManager.Holder.INSTANCE;
    }

    private GamebaseNetworkManager() {
    }

    public void initialize(Context context) {
        networkManager = new NetworkManager(context);
        // The listener is attached only to the newly created instance.
        networkManager.setStatusListener(statusListener);
    }

    private void onStatusChanged(int status) {
        Logger.d("GamebaseNetworkManager", "onChangedStatus(" + status + ")");

        // Connectivity is queried fresh here rather than derived from the status value.
        if (isConnected()) {
            Logger.v("GamebaseNetworkManager", "Network was connected");
        } else {
            Logger.v("GamebaseNetworkManager", "Network was disconnected");
        }

        final ObserverData data = new ObserverData.Builder("network")
            .setCode(status)
            .setMessage(toNetworkTypeName(status))
            .build();

        GamebaseObserverManager.getInstance().publish(data);
    }

    /**
     * Gets type of current network.
     *
     * @return Network type string.
     */
    public String getNetworkTypeName() {
        if (networkManager == null) {
            Logger.e("GamebaseNetworkManager", "Gamebase should be initialized first.");
            return null;
        }

        return networkManager.getNetworkTypeName();
    }

    public int getNetworkStatus() {
        if (networkManager == null) {
            Logger.e("GamebaseNetworkManager", "Gamebase should be initialized first.");
            // -1 means initialize has not run.
            return -1;
        }

        return networkManager.getNetworkStatus();
    }

    /**
     * Gets connectivity state of current network.
     *
     * @return Value indicating network connectivity state.
     */
    public boolean isConnected() {
        if (networkManager == null) {
            Logger.e("GamebaseNetworkManager", "Gamebase should be initialized first.");
            return false;
        }

        return networkManager.isConnected();
    }

    private String toNetworkTypeName(int networkType) {
        String networkTypeStr = "undefined";
        // 1 maps to "wifi", 0 to "mobile", 2 to "any", and any other value, e.g. 5, to
        // "undefined".
        switch (networkType) {
            case 1:
                networkTypeStr = "wifi";
                break;
            case 0:
                networkTypeStr = "mobile";
                break;
            case 2:
                networkTypeStr = "any";
                break;
            default:
                break;
        }

        return networkTypeStr;
    }
}
