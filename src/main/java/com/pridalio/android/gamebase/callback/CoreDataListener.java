package com.pridalio.android.gamebase.callback;

/**
 * Told of the SDK core's data events: a wrongly changed store code, and the result of initialize.
 */
public interface CoreDataListener {
    <T> void onStoreCodeChangedData(T data);

    <T> void onDataInitializeResult(T data);
}
