package com.pridalio.android.gamebase.base.exception;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Whether a result's error means success (no error) or failure.
 */
public final class GamebaseExceptionUtil {
    private GamebaseExceptionUtil() {
    }

    public static boolean isSuccess(GamebaseException gbException) {
        return GamebaseError.isSuccess(gbException);
    }

    public static boolean isFailure(GamebaseException gbException) {
        return !isSuccess(gbException);
    }
}
