/*
 * A bare Activity subclass for the example app's Robolectric run; its one override lets the
 * superclass handle each result before passing it on.
 */
package com.pridalio.android.gamebase.example

import android.app.Activity
import android.content.Intent
import com.pridalio.android.gamebase.Gamebase

/**
 * The example app's one screen: it hands every activity result to the SDK.
 */
class ExampleActivity : Activity() {
    @Deprecated("Activity results are how the SDK's screens answer")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Gamebase.onActivityResult(requestCode, resultCode, data)
    }
}
