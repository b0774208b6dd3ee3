/*
 * Carries both lists as public, mutable fields that start empty rather than null, so a reader can
 * iterate them without a null check.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The unfinished purchases a retry found: valid receipts the game can now give out and finish, and
 * receipts that failed validation.
 */
public class PurchasableRetryTransactionResult extends ValueObject {
    public List<PurchasableReceipt> successList = new ArrayList<>();
    public List<PurchasableReceipt> failList = new ArrayList<>();
}
