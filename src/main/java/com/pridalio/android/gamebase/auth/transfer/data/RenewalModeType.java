/*
 * The mode half of a renewal configuration, read beside its target.
 */
package com.pridalio.android.gamebase.auth.transfer.data;

/**
 * AUTO: the server makes the new values; MANUAL: the caller gives them.
 */
public enum RenewalModeType {
    AUTO,
    MANUAL
}
