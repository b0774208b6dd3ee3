/*
 * Runs the SDK's startup path the way an app would: it starts a GamebaseStandInServer and builds
 * ExampleActivity through Robolectric. It then activates the app, initializes with a configuration
 * aimed at the server's url, and logs in as guest. Each asynchronous call goes through
 * awaitOnMain, which AuthFacadeTest also uses. The server is shut down in finally, so a failed
 * assertion does not leave it running.
 */
package com.pridalio.android.gamebase.example

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.standin.GamebaseStandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The example app, run under Robolectric against the stand-in server: it activates the SDK,
 * initializes it, logs in as guest and prints what each step returned.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleApp {
    @Test
    fun run() {
        val server = GamebaseStandInServer()
        server.start()
        try {
            // setup() moves the activity through create, start and resume, so the SDK receives a
            // resumed activity.
            val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()

            Gamebase.activeApp(activity)
            println("activeApp: done")

            val configuration = GamebaseConfiguration.newBuilder("example-app", "1.0.0", "GG")
                .setServerUrl(server.url)
                .build()
            val (launchingInfo, initError) = awaitOnMain<LaunchingInfo> { done -> Gamebase.initialize(activity, configuration) { data, e -> done(data, e) } }
            println("initialize: launching status ${launchingInfo?.status?.code} (${launchingInfo?.status?.message}), error=$initError")
            assertNull(initError)

            val (authToken, loginError) = awaitOnMain<AuthToken> { done -> Gamebase.login(activity, "guest") { data, e -> done(data, e) } }
            println("login(guest): userId=${Gamebase.getUserID()}, provider=${Gamebase.getLastLoggedInProvider()}, error=$loginError")
            assertNull(loginError)
            assertNotNull(authToken)
            // Checks the provider the SDK remembers, in addition to the token the callback
            // returned.
            assertEquals("guest", Gamebase.getLastLoggedInProvider())
        } finally {
            server.shutdown()
        }
    }

    companion object {
        /**
         * Calls the SDK and waits for its callback, running the main looper meanwhile.
         */
        fun <T> awaitOnMain(call: ((T?, GamebaseException?) -> Unit) -> Unit): Pair<T?, GamebaseException?> {
            val result = LinkedBlockingQueue<Pair<T?, GamebaseException?>>()
            call { data, error -> result.put(Pair(data, error)) }
            val deadline = System.currentTimeMillis() + 20_000
            while (System.currentTimeMillis() < deadline) {
                ShadowLooper.idleMainLooper()
                result.poll(20, TimeUnit.MILLISECONDS)?.let { return it }
            }
            throw AssertionError("no callback within 20 s")
        }
    }
}
