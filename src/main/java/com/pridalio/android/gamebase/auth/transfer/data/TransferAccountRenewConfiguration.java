/*
 * Holds one renewal request as immutable fields set by the constructor. The mode says whether the
 * id and password are supplied, and the target says which of them change.
 */
package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * How to renew a transfer account. In MANUAL mode the caller gives the new password (and id);
 * in AUTO mode they stay null.
 */
public class TransferAccountRenewConfiguration extends ValueObject {
    private final RenewalModeType renewalModeType;
    private final RenewalTargetType renewalTargetType;
    private final String accountId;
    private final String accountPassword;

    /**
     * Nothing is checked here: a MANUAL configuration with a null password, or an AUTO one with
     * values, is stored exactly as passed.
     */
    public TransferAccountRenewConfiguration(RenewalModeType renewalModeType, RenewalTargetType renewalTargetType,
                                             String accountId, String accountPassword) {
        this.renewalModeType = renewalModeType;
        this.renewalTargetType = renewalTargetType;
        this.accountId = accountId;
        this.accountPassword = accountPassword;
    }

    public RenewalModeType getRenewalModeType() {
        return renewalModeType;
    }

    public RenewalTargetType getRenewalTargetType() {
        return renewalTargetType;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountPassword() {
        return accountPassword;
    }
}
