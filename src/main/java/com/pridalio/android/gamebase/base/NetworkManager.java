/*
 * Watches the default network through the system's ConnectivityManager. The constructor registers
 * a callback whose two events both lead to notifyStatus, which reads the current status and hands
 * it to the listener set by setStatusListener. Status and type name are read from the active
 * network info on each call, never cached.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

/**
 * Reads the device's connectivity and tells a listener when it changes.
 * Status: 0 mobile, 1 wifi, 2 any other network, -1 not connected.
 */
public class NetworkManager {
    public interface StatusListener {
        void onStatusChanged(int status);
    }

    private final ConnectivityManager connectivityManager;
    private StatusListener statusListener;

    public NetworkManager(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                notifyStatus();
            }

            @Override
            public void onLost(Network network) {
                notifyStatus();
            }
        });
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A listener set after a change hears only later changes; setting null stops notifications.
     */
    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public boolean isConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public int getNetworkStatus() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Having no network and having a network that is not connected both count as -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return 0;
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            // For example, an ethernet network gives 2.
            default:
                return 2;
        }
    }

    public String getNetworkTypeName() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // NONE appears only when there is no active network at all; a disconnected one still gives
        // its type name.
        return info == null ? "NONE" : info.getTypeName();
    }

    private void notifyStatus() {
        if (statusListener != null) {
            // The status is read when the event arrives rather than taken from the network passed
            // in, so the listener gets whatever network is active at that moment.
            statusListener.onStatusChanged(getNetworkStatus());
        }
    }
}
