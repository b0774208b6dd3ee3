// Stand-in for the maker's cloud core SDK local broadcast manager (com.cynovio.android.LocalBroadcastManager),
// which is absent: only the members this SDK calls. It keeps the registered receivers.
package com.cynovio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LocalBroadcastManager {
    private static final LocalBroadcastManager INSTANCE = new LocalBroadcastManager();
    private final Map<BroadcastReceiver, IntentFilter> receivers = new ConcurrentHashMap<>();

    public static LocalBroadcastManager getInstance(Context context) {
        return INSTANCE;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }
}
