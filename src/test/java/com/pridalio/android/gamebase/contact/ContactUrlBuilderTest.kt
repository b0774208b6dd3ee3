/*
 * Checks that ContactUrlBuilder.build appends the additional path to the customer service url from
 * the launching data. It also checks that build adds userId, userName, the extra data as a JSON
 * string, and each additional parameter as query parameters. The launching data is the
 * GamebaseStandInServer's launching JSON decoded into LaunchingInfo; the server itself is never
 * started.
 */
package com.pridalio.android.gamebase.contact

import android.net.Uri
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.standin.GamebaseStandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactUrlBuilderTest {
    @Test
    fun contactUrlIsBuiltFromTheLaunchingDataAndTheConfiguration() {
        val launching = ValueObject.fromJson(GamebaseStandInServer().launching.toString(), LaunchingInfo::class.java)
        val configuration = ContactConfiguration.newBuilder()
            .setAdditionalURL("/faq")
            .setUserName("Kim")
            .setExtraData(mapOf("level" to "3"))
            .setAdditionalParameters(mapOf("channel" to "game"))
            .build()

        val url = Uri.parse(ContactUrlBuilder.build(launching.customerServiceUrl, "user-1", configuration))
        // Clearing the query leaves the base url with "/faq" appended, so ".../cs" becomes
        // ".../cs/faq".
        assertEquals("https://contact.standin.invalid/cs/faq", url.buildUpon().clearQuery().build().toString())
        assertEquals("user-1", url.getQueryParameter("userId"))
        assertEquals("Kim", url.getQueryParameter("userName"))
        assertEquals("""{"level":"3"}""", url.getQueryParameter("extraData"))
        assertEquals("game", url.getQueryParameter("channel"))

        // no user and a default configuration: the page alone; no page in the launching data: no URL
        assertEquals("https://contact.standin.invalid/cs",
            ContactUrlBuilder.build(launching.customerServiceUrl, null, ContactConfiguration.newBuilder().build()))
        assertNull(ContactUrlBuilder.build(LaunchingInfo().customerServiceUrl, "user-1", configuration))
    }
}
