/*
 * Builds analytics requests from the current login and the last known user level, sends them over
 * the web socket, and passes each outcome to the internal report listeners. onAuthTokenUpdate must
 * supply a token before anything is sent, because newRequest refuses to build a request without
 * one. setGameUserData and traceLevelUp record the level, and onPurchase copies it, so a purchase
 * carries the level from the most recent of those calls. Until setInternalReport is called,
 * results are dropped.
 */
package com.pridalio.android.gamebase.manager;

import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.callback.GameUserDataListener;
import com.pridalio.android.gamebase.callback.LevelUpListener;
import com.pridalio.android.gamebase.callback.PurchaseCompleteListener;
import com.pridalio.android.gamebase.callback.ResetUserLevelListener;
import com.pridalio.android.gamebase.listener.PurchaseListener;
import com.pridalio.android.gamebase.login.LoginListener;
import com.pridalio.android.gamebase.websocket.ApiRequest;
import com.pridalio.android.gamebase.websocket.ResponseCallback;

/**
 * Sends the game's player data to the server's analytics: game user data, level-ups and finished
 * purchases. It keeps the user level last sent (the TAA user level), which a login of another user
 * resets, and tells the internal report of each send.
 */
public final class AnalyticsManager implements LoginListener, PurchaseListener {
    private static final String TAG = "AnalyticsManager";
    private static final String DOMAIN = "com.pridalio.android.gamebase.manager.AnalyticsManager";
    private static final String PRODUCT_ID = "analytics";

    private final GamebaseWebSocketManager webSocketManager;
    /**
     * newRequest reads this once into a local, so one request uses a single token even if a login
     * update lands meanwhile.
     */
    private volatile AuthToken authToken;
    /**
     * Null means no level is known. setGameUserData and traceLevelUp set it; initialize, release
     * and a change of user clear it.
     */
    private volatile Integer userLevel;
    private GameUserDataListener gameUserDataListener;
    private LevelUpListener levelUpListener;
    private PurchaseCompleteListener purchaseCompleteListener;
    private ResetUserLevelListener resetUserLevelListener;

    public AnalyticsManager(GamebaseWebSocketManager webSocketManager) {
        this.webSocketManager = webSocketManager;
    }

    public void initialize(GamebaseConfiguration configuration) {
        Logger.d(TAG, "initialize(" + configuration.getAppId() + ")");
        userLevel = null;
    }

    /**
     * The intersection bound lets one argument fill all four listener slots, so after this call
     * they always point to the same object.
     */
    public <T extends GameUserDataListener & LevelUpListener & PurchaseCompleteListener & ResetUserLevelListener> void setInternalReport(T report) {
        gameUserDataListener = report;
        levelUpListener = report;
        purchaseCompleteListener = report;
        resetUserLevelListener = report;
    }

    public void release() {
        authToken = null;
        userLevel = null;
    }

    @Override
    public void onAuthTokenUpdate(AuthToken authToken, String idPCode, String thirdIdPCode) {
        AuthToken previous = this.authToken;
        this.authToken = authToken;
        // The level is dropped only when a level is known, a previous user existed, and the new
        // token is null or has another user id. Example: user A at level 10 logs in again as A and
        // keeps 10. If A logs out or B logs in, the level becomes null and the report is told.
        if (previous != null && userLevel != null && (authToken == null || !previous.getUserId().equals(authToken.getUserId()))) {
            userLevel = null;
            if (resetUserLevelListener != null) {
                resetUserLevelListener.onResetUserLevel("The logged-in user changed.");
            }
        }
    }

    public void setGameUserData(final GameUserData gameUserData) {
        // Recorded before the login check, so the level is kept even when the send is refused.
        userLevel = gameUserData.userLevel;
        ApiRequest request = newRequest("setGameUserData");
        if (request == null) {
            // The listener still hears of the refused call, with the level just recorded and a
            // local error.
            notifyGameUserData(gameUserData, GamebaseError.newError(DOMAIN, 2));
            return;
        }
        request.addBody("userLevel", gameUserData.userLevel);
        request.addBody("channelId", gameUserData.channelId);
        request.addBody("characterId", gameUserData.characterId);
        request.addBody("classId", gameUserData.classId);
        // The listener runs once, with the transport error, the error built from an unsuccessful
        // reply, or null otherwise.
        webSocketManager.request(request, callbackOf("setGameUserData", e -> notifyGameUserData(gameUserData, e)));
    }

    public void traceLevelUp(final LevelUpData levelUpData) {
        userLevel = levelUpData.userLevel;
        ApiRequest request = newRequest("traceLevelUp");
        if (request == null) {
            notifyLevelUp(levelUpData, GamebaseError.newError(DOMAIN, 2));
            return;
        }
        request.addBody("userLevel", levelUpData.userLevel);
        request.addBody("levelUpTime", levelUpData.levelUpTime);
        webSocketManager.request(request, callbackOf("traceLevelUp", e -> notifyLevelUp(levelUpData, e)));
    }

    /**
     * A finished purchase goes to analytics with the user level at the time.
     */
    @Override
    public void onPurchase(String iapAppKey, String storeCode, Long itemSeq, String gamebaseProductId, String payload,
                           PurchasableReceipt purchasableReceipt, Integer taaUserLevel, GamebaseException gbException) {
        // A failed purchase, or one without a receipt, is neither sent nor reported.
        if (gbException != null || purchasableReceipt == null) {
            return;
        }
        final String paymentSeq = purchasableReceipt.paymentSeq;
        // Copied once so the request body and the later report callback carry the same level, even
        // if it changes while the call is in flight.
        final Integer level = userLevel;
        ApiRequest request = newRequest("purchaseComplete");
        if (request == null) {
            // Without a login the purchase is neither sent nor reported.
            return;
        }
        request.addBody("paymentSeq", paymentSeq);
        request.addBody("gamebaseProductId", gamebaseProductId);
        // May be null when no level has been set since the last reset.
        request.addBody("userLevel", level);
        webSocketManager.request(request, callbackOf("purchaseComplete", e -> {
            if (purchaseCompleteListener != null) {
                purchaseCompleteListener.onPurchaseComplete(level, paymentSeq, e);
            }
        }));
    }

    /**
     * Null when no user is logged in: analytics belongs to a user.
     */
    private ApiRequest newRequest(String apiId) {
        AuthToken token = authToken;
        if (token == null) {
            Logger.w(TAG, apiId + " : no user is logged in.");
            return null;
        }
        GamebaseSystemInfo info = GamebaseSystemInfo.getInstance();
        ApiRequest request = new ApiRequest(PRODUCT_ID, apiId, info.getServerApiVersion(), info.getAppId(), token.getAccessToken(), 0);
        // The user id travels as a parameter, while the analytics values travel in the body.
        request.addParameter("userId", token.getUserId());
        return request;
    }

    private interface Done {
        void done(GamebaseException e);
    }

    /**
     * Reduces the socket reply to one error value. A transport error passes through. An
     * unsuccessful reply is converted using this class's domain and the API id. Otherwise the
     * value is null.
     */
    private static ResponseCallback callbackOf(final String apiId, final Done done) {
        return (socket, response, error) -> {
            if (error == null && response != null && !response.isSuccess()) {
                error = response.toGamebaseException(DOMAIN, apiId);
            }
            done.done(error);
        };
    }

    private void notifyGameUserData(GameUserData gameUserData, GamebaseException e) {
        if (gameUserDataListener != null) {
            // Passes the level at callback time, which a later send or a change of user may
            // already have replaced.
            gameUserDataListener.onGameUserData(userLevel, gameUserData, e);
        }
    }

    private void notifyLevelUp(LevelUpData levelUpData, GamebaseException e) {
        if (levelUpListener != null) {
            levelUpListener.onLevelUpData(userLevel, levelUpData, e);
        }
    }
}
