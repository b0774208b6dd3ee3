/*
 * Drives one FCM push provider from initialization to reading back its token, settings and
 * notification options, with no server involved. Each callback is checked right after its call
 * returns, so the assertions rely on these callbacks running synchronously. Before registerToken,
 * queryTokenInfo answers with error code 5999. After it, the token info carries the user id set
 * through the SDK and the push type "FCM".
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.cynovio.android.CynoVioSdk
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.PushProvider
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushJobTest {
    @Test
    fun registeringPushMakesATokenThatIsReadBackWithTheSettings() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        CynoVioSdk.setUserId("user-1")
        val pushable = PushProvider.newToastPushable(PushProvider.Type.FCM)
        assertNull(pushable.initialize(activity, GamebaseToastPushInitSettings("push-key", "FCM", "real")))

        var tokenInfo: Pair<GamebasePushTokenInfo?, GamebaseException?>? = null
        pushable.queryTokenInfo(activity) { info, e -> tokenInfo = Pair(info, e) }
        assertEquals(5999, tokenInfo!!.second!!.code)

        // Starts as a non-null error, so the null check below also proves the callback ran.
        var registerError: GamebaseException? = GamebaseException("test", -1, "not called")
        pushable.registerToken(activity, PushConfiguration(true), GamebaseNotificationOptions(true, false, true)) { registerError = it }
        assertNull(registerError)

        pushable.queryTokenInfo(activity) { info, e -> tokenInfo = Pair(info, e) }
        val info = tokenInfo!!.first!!
        assertTrue(info.token.startsWith("standin-token-"))
        assertEquals("user-1", info.userId)
        assertEquals("FCM", info.pushType)
        var enabled: Boolean? = null
        // Reads back what registerToken stored: push enabled, then sound enabled from the
        // notification options.
        pushable.queryPush(activity) { configuration, _ -> enabled = configuration!!.pushEnabled }
        assertEquals(true, enabled)
        assertEquals(true, pushable.getNotificationOptions(activity).soundEnabled)
    }
}
