/*
 * A read-only holder of the grace period date; nothing here sets it, so an unfilled instance
 * returns 0.
 */
package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A requested temporary withdrawal: the account is withdrawn at the end of its grace period
 * unless the withdrawal is cancelled before.
 */
public class TemporaryWithdrawalInfo extends ValueObject {
    private long gracePeriodDate;

    public long getGracePeriodDate() {
        return gracePeriodDate;
    }
}
