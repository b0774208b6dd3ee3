/*
 * Exposes a ban's details through getters only; nothing here sets the fields, so an unfilled
 * instance reads null strings and 0 for both dates.
 */
package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Why and until when a member is banned, from the reply of a refused login.
 */
public class BanInfo extends ValueObject {
    private String userId;
    private String banType;
    private long beginDate;
    private long endDate;
    private String message;

    public String getUserId() {
        return userId;
    }

    public String getBanType() {
        return banType;
    }

    public long getBeginDate() {
        return beginDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getMessage() {
        return message;
    }
}
