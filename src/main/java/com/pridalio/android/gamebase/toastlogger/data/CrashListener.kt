/*
 * A single nullable property, which implementations may answer with a different map on each read.
 */
package com.pridalio.android.gamebase.toastlogger.data

/**
 * Gives the fields a crash report carries; read each time a crash is reported.
 */
interface CrashListener {
    val userFields: Map<String, Any>?
}
