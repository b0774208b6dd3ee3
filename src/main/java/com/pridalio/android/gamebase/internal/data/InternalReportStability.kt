package com.pridalio.android.gamebase.internal.data

import com.pridalio.android.gamebase.launching.data.LaunchingStability

/**
 * The internal report's stability settings for each service zone, as saved (JSON).
 */
class InternalReportStability(
    val alpha: LaunchingStability? = null,
    val beta: LaunchingStability? = null,
    val real: LaunchingStability? = null
)
