package com.pridalio.android.gamebase.localization

// Value returned for keys that have no localized string.
const val PLACEHOLDER = "-"
