package com.pridalio.android.gamebase.base.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A data object handed to the internal report as it is, to be written into a report's fields as
 * JSON.
 */
public class GamebaseDataclassForInternalReport extends ValueObject {
}
