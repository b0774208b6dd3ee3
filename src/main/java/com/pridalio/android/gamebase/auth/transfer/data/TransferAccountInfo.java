/*
 * Gives a transfer account's id and password from the nested account object, each null when the
 * reply carries no account; nothing here assigns the account.
 */
package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A transfer account: the id and password that log another device in as this member.
 */
public class TransferAccountInfo extends ValueObject {
    private Account account;

    public String getAccountId() {
        return account == null ? null : account.id;
    }

    public String getAccountPassword() {
        return account == null ? null : account.password;
    }

    private static class Account {
        private String id;
        private String password;
    }
}
