/*
 * Contract for being told, through a GamebaseException, that getting launching information failed.
 */
package com.pridalio.android.gamebase.listener;

import com.pridalio.android.gamebase.base.GamebaseException;

public interface LaunchingFailedListener extends BaseLaunchingListener {
    void onGetLaunchingFailed(GamebaseException e);
}
