/*
 * Guards the terms calls on GamebaseTerms: each operation checks, in a fixed order, that the SDK
 * is initialized, that the terms instance exists, and then its own arguments, stopping at the
 * first failure. A failure logs a warning, reports a GamebaseError through the callback when one
 * is given, and returns without touching terms; with a null callback it is only logged. Only when
 * every check passes is the matching GamebaseTerms method called, and query and update results are
 * routed back through a null-safe wrapper around the caller's callback.
 */
package com.pridalio.android.gamebase.termscheck;

import android.app.Activity;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.common.TextUtilsKt;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.terms.GamebaseTerms;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;

// Validates the arguments before delegating to GamebaseTerms.
public class GamebaseTermsNullChecker {
    /**
     * Checks run initialization first, then terms, then activity, so a call with isInitialized
     * false and a null activity reports only the initialization error. configuration is not
     * checked and may reach showTerms as null.
     */
    public static void showTerms(boolean isInitialized,
                                 GamebaseTerms terms,
                                 Activity activity,
                                 GamebaseTermsConfiguration configuration,
                                 GamebaseDataCallback<GamebaseDataContainer> callback) {
        if (!isInitialized) {
            Logger.w(GamebaseTermsNullChecker.class.getSimpleName(),
                    "Gamebase is not initialized. Please initialize Gamebase first.");
            if (callback != null) {
                // Initialization and missing-terms failures use code 1; the argument failures
                // further down use 3.
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        1,
                        "Gamebase is not initialized. Please initialize Gamebase first."));
            }
            return;
        }

        if (terms == null) {
            Logger.w(GamebaseTermsNullChecker.class.getSimpleName(), "'terms' is null");
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        1, "'terms' is null"));
            }
            return;
        }

        // Checked only by showTerms, the one operation here that takes an Activity.
        if (activity == null) {
            Logger.w(GamebaseTermsNullChecker.class.getSimpleName(), "activity is null");
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        3, "activity is null"));
            }
            return;
        }

        // The caller's callback is handed over directly, so unlike queryTerms and updateTerms a
        // null callback is passed on to terms as is.
        terms.showTerms(activity, configuration, callback);
    }

    /**
     * Has no arguments beyond terms to check, so it fails only on an uninitialized SDK or a null
     * terms.
     */
    public static void queryTerms(boolean isInitialized,
                                  GamebaseTerms terms,
                                  GamebaseDataCallback<GamebaseQueryTermsResult> callback) {
        if (!isInitialized) {
            Logger.w(GamebaseTermsNullChecker.class.getSimpleName(),
                    "Gamebase is not initialized. Please initialize Gamebase first.");
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        1,
                        "Gamebase is not initialized. Please initialize Gamebase first."));
            }
            return;
        }

        if (terms == null) {
            Logger.w(GamebaseTermsNullChecker.class.getSimpleName(), "'terms' is null");
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        1, "'terms' is null"));
            }
            return;
        }

        // Wrapping the callback lets a null caller callback be tolerated; the result and error are
        // forwarded unchanged.
        terms.queryTerms((queryTermsResult, error) -> {
            if (callback != null) {
                callback.onCallback(queryTermsResult, error);
            }
        });
    }

    /**
     * Validates the configuration fields one by one before unpacking them for terms.updateTerms,
     * which takes the sequence, version and contents separately rather than the configuration
     * object.
     */
    public static void updateTerms(boolean isInitialized,
                                   GamebaseTerms terms,
                                   GamebaseUpdateTermsConfiguration configuration,
                                   GamebaseCallback callback) {
        if (!isInitialized) {
            Logger.w(GamebaseTermsNullChecker.class.getSimpleName(),
                    "Gamebase is not initialized. Please initialize Gamebase first.");
            if (callback != null) {
                callback.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        1,
                        "Gamebase is not initialized. Please initialize Gamebase first."));
            }
            return;
        }

        if (terms == null) {
            Logger.w(GamebaseTermsNullChecker.class.getSimpleName(), "'terms' is null");
            if (callback != null) {
                callback.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        1, "'terms' is null"));
            }
            return;
        }

        // Must come before the field checks below, each of which dereferences configuration.
        if (configuration == null) {
            Logger.w(GamebaseTermsNullChecker.class.getSimpleName(), "'GamebaseUpdateTermsConfiguration' is null");
            if (callback != null) {
                callback.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        3, "'GamebaseUpdateTermsConfiguration' is null"));
            }
            return;
        }

        // Zero is accepted: termsSeq 0 passes, while -1 is rejected with code 3.
        if (configuration.getTermsSeq() < 0) {
            Logger.w(GamebaseTermsNullChecker.class.getSimpleName(), "'termsSeq' < 0");
            if (callback != null) {
                callback.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        3, "'termsSeq' < 0"));
            }
            return;
        }

        if (TextUtilsKt.isEmpty(configuration.getTermsVersion())) {
            Logger.w(GamebaseTermsNullChecker.class.getSimpleName(),"'termsVersion' is null or empty");
            if (callback != null) {
                callback.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        3, "'termsVersion' is null or empty"));
            }
            return;
        }

        // The null test short-circuits before size is read; a list with a single entry, size 1, is
        // the smallest that passes.
        if (configuration.getContents() == null || configuration.getContents().size() < 1) {
            Logger.w(GamebaseTermsNullChecker.class.getSimpleName(),
                    "The list of 'contents' is null or empty.");
            if (callback != null) {
                callback.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        3, "The list of 'contents' is null or empty."));
            }
            return;
        }

        // The getters are read again here rather than cached, so the values passed are whatever
        // the configuration returns at this point.
        terms.updateTerms(configuration.getTermsSeq(),
                configuration.getTermsVersion(),
                configuration.getContents(),
            error -> {
            if (callback != null) {
                callback.onCallback(error);
            }
        });
    }

    /**
     * Skips the initialization check, unlike the other methods, and returns false for a null
     * terms, so false can mean either not agreed or no terms instance.
     */
    public static boolean isTermsAgreed(GamebaseTerms terms) {
        if (terms == null) {
            Logger.w(GamebaseTermsNullChecker.class.getSimpleName(), "'terms' is null");
            return false;
        }

        return terms.isTermsAgreed();
    }
}
