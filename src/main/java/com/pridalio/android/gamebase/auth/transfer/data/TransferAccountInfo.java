package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A transfer account: the id and password that log another device in as this member, and when
 * they expire.
 */
public class TransferAccountInfo extends ValueObject {
    private Account account;
    private Condition condition;

    public String getAccountId() {
        return account == null ? null : account.id;
    }

    public String getAccountPassword() {
        return account == null ? null : account.password;
    }

    public long getExpirationDate() {
        return condition == null ? 0 : condition.expirationDate;
    }

    private static class Account {
        private String id;
        private String password;
    }

    private static class Condition {
        private long expirationDate;
    }
}
