/*
 * Contract for receiving each update of launching information as a LaunchingInfo.
 */
package com.pridalio.android.gamebase.listener;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

public interface LaunchingInfoListener extends BaseLaunchingListener {
    void onLaunchingInfoUpdate(LaunchingInfo launchingInfo);
}
