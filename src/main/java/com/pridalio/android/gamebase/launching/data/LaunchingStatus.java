/*
 * Read-only code and message of launching.status. Until the reply fills them, the code is 0 and
 * the message is null.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The app's launching status: a code (2xx lets users in) and its message.
 */
public class LaunchingStatus extends ValueObject {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
