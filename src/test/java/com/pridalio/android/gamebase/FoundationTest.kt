/*
 * Robolectric tests of three base features: encrypted preferences, decryption of the launching
 * reply by app id, and the fallback order for display language strings. Each test uses the
 * application context from RuntimeEnvironment.
 */
package com.pridalio.android.gamebase

import org.robolectric.RuntimeEnvironment
import android.content.Context
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.util.decrypt
import com.pridalio.android.gamebase.util.encrypt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FoundationTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun encryptedPreferenceIsStoredEncryptedAndReadBack() {
        PreferencesUtil.initialize(context)
        // Before any write, the given default comes back.
        assertEquals("absent", PreferencesUtil.getEncryptedString("user", "absent"))

        PreferencesUtil.putEncryptedString("user", "gamer-1")
        PreferencesUtil.putEncryptedInt("level", 42)

        // The plain getter on the same key must not return the clear text, which shows the value
        // was stored encrypted.
        assertNotEquals("gamer-1", PreferencesUtil.getString("user", null))
        assertEquals("gamer-1", PreferencesUtil.getEncryptedString("user", "absent"))
        assertEquals(42, PreferencesUtil.getEncryptedInt("level", 0))
    }

    @Test
    fun launchingReplyDecryptsOnlyWithItsAppId() {
        val reply = encrypt("{\"launching\":{}}", "app-1")

        assertEquals("{\"launching\":{}}", decrypt(reply, "app-1"))
        // A wrong app id gives null rather than garbled text, and so does a null input.
        assertNull(decrypt(reply, "app-2"))
        assertNull(decrypt(null, "app-1"))
    }

    @Test
    fun displayLanguageFallsBackThroughDeviceAndDefaultToTheKey() {
        val language = GamebaseLanguage()
        val loaded = CountDownLatch(1)
        // Loading is asynchronous, so the latch waits up to ten seconds for the callback.
        language.initialize(context, "fr") { loaded.countDown() }
        assertTrue(loaded.await(10, TimeUnit.SECONDS))

        // "fr" has no strings, so the device language is used
        language.deviceLanguageCodeFromLaunching = "en"
        assertEquals("This account has been banned.", language.getLocalizedStringValue("ban_user_message"))

        // neither "fr" nor "de" has strings: the default language from launching is used
        language.deviceLanguageCodeFromLaunching = "de"
        // Upper-case "KO" still finds the Korean strings, so the default code's case does not
        // matter.
        language.defaultLanguageCodeFromLaunching = "KO"
        assertEquals("이용이 정지된 계정입니다.", language.getLocalizedStringValue("ban_user_message"))

        // An unknown key comes back as the key itself.
        assertEquals("no_such_key", language.getLocalizedStringValue("no_such_key"))
    }
}
