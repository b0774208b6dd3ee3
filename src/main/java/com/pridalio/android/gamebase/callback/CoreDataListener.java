package com.pridalio.android.gamebase.callback;

/**
 * Hears changes of the SDK's core data (such as a store code changed after it was set) and the
 * result of initializing it.
 */
public interface CoreDataListener {
    <T> void onStoreCodeChangedData(T data);

    <T> void onDataInitializeResult(T data);
}
