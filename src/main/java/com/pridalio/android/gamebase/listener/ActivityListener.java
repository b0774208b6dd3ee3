package com.pridalio.android.gamebase.listener;

import com.pridalio.android.gamebase.callback.CoreDataListener;

/**
 * Hears GamebaseCore's events, such as the result of each initialize, as core data results.
 */
public interface ActivityListener extends CoreDataListener {
}
