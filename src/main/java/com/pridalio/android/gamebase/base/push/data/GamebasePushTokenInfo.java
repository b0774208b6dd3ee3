/*
 * Has no constructor of its own, so its public fields stay null, false or 0 until something fills
 * them.
 */
package com.pridalio.android.gamebase.base.push.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The registered push token: its push type, the token, the user it was registered for, whether
 * pushes are enabled and when it was registered (epoch milliseconds).
 */
public class GamebasePushTokenInfo extends ValueObject {
    public String pushType;
    public String token;
    public String userId;
    public boolean pushEnabled;
    public long registeredDateTime;
}
