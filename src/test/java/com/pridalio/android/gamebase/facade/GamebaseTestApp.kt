/*
 * Builds the app every facade test drives: a server started on construction, an ExampleActivity
 * created through Robolectric, and the SDK activated on that activity in init. Tests then only
 * call initialize and, for jobs that need a session, loginAsGuest. Both helpers block on the main
 * thread through awaitOnMain and fail the test on any error. close must run after each test to
 * shut the server down.
 */
package com.pridalio.android.gamebase.facade

import android.app.Activity
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.example.ExampleActivity
import com.pridalio.android.gamebase.example.ExampleApp
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.standin.GamebaseStandInServer
import org.junit.Assert.assertNull
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/**
 * An app as the tests drive it: the stand-in server, the example activity, and the SDK activated
 * and initialized against that server through the facade.
 */
class GamebaseTestApp {
    /**
     * Started before anything else, so its url is ready for every configuration built later.
     */
    val server = GamebaseStandInServer().apply { start() }
    val activity: Activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()

    init {
        // Activation runs once per app, before any initialize.
        Gamebase.activeApp(activity)
    }

    fun initialize(): LaunchingInfo? {
        // Builds a new configuration on every call, so initialize can be repeated within one test.
        val configuration = GamebaseConfiguration.newBuilder("test-app", "1.0.0", "GG").setServerUrl(server.url).build()
        val (info, error) = ExampleApp.awaitOnMain<LaunchingInfo> { done -> Gamebase.initialize(activity, configuration) { data, e -> done(data, e) } }
        assertNull(error)
        return info
    }

    fun loginAsGuest(): AuthToken {
        val (token, error) = ExampleApp.awaitOnMain<AuthToken> { done -> Gamebase.login(activity, "guest") { data, e -> done(data, e) } }
        assertNull(error)
        return token!!
    }

    fun close() {
        server.shutdown()
    }

    companion object {
        /**
         * Runs the main looper until the condition holds, failing after 10 s.
         */
        fun waitFor(what: String, condition: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 10_000
            while (!condition()) {
                if (System.currentTimeMillis() > deadline) throw AssertionError("never: $what")
                // Idling runs callbacks posted to the main looper; the 20 ms sleep gives work on
                // other threads time to progress between checks.
                ShadowLooper.idleMainLooper()
                Thread.sleep(20)
            }
        }
    }
}
