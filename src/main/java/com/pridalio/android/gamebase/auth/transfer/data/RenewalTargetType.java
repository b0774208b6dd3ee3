/*
 * The target half of a renewal configuration, read beside its mode.
 */
package com.pridalio.android.gamebase.auth.transfer.data;

/**
 * What a renewal changes: the password only, or both the id and the password.
 */
public enum RenewalTargetType {
    PASSWORD,
    ID_PASSWORD
}
