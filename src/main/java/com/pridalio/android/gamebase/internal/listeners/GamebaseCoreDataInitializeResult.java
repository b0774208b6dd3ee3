/*
 * Bundles what one initialize was given, the launching information it got back and its error into
 * a single value that is handed on as one result. All three fields are final and set only by the
 * constructor. Any of them may be null, and a null error marks success.
 */
package com.pridalio.android.gamebase.internal.listeners;

import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

/**
 * The result of one initialize: what it was given, what launching brought, and its error (null
 * on success).
 */
public class GamebaseCoreDataInitializeResult {
    private final GamebaseConfiguration configuration;
    private final LaunchingInfo launchingInfo;
    private final GamebaseException gbException;

    public GamebaseCoreDataInitializeResult(GamebaseConfiguration configuration, LaunchingInfo launchingInfo, GamebaseException gbException) {
        this.configuration = configuration;
        this.launchingInfo = launchingInfo;
        this.gbException = gbException;
    }

    public GamebaseConfiguration getConfiguration() {
        return configuration;
    }

    public LaunchingInfo getLaunchingInfo() {
        return launchingInfo;
    }

    public GamebaseException getGbException() {
        return gbException;
    }
}
