/*
 * Tests the web view screens under Robolectric: the full-screen WebViewActivity, the
 * GamebasePopupWebView dialog, file upload from a page, and LoadingOverlay. pageIntent builds the
 * WebPageIntent these screens read. It carries a title and a WebProtocolHandler that maps gamebase
 * dismiss and openbrowser urls to their protocols. Tests drive navigation through urlTaken, which
 * asks the web view's client as a link click would, and they read started activities, results and
 * dialogs back through Robolectric shadows. Work posted to the main looper, such as broadcasts and
 * overlay changes, runs only when idle() drains it.
 */
package com.pridalio.android.gamebase.webview

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.base.activity.SimplePermissionsActivity
import com.pridalio.android.gamebase.base.web.WebProtocolHandler
import com.pridalio.android.gamebase.loading.LoadingOverlay
import com.pridalio.android.gamebase.protocol.DismissProtocol
import com.pridalio.android.gamebase.webpage.WebPageIntent
import com.pridalio.android.gamebase.webprotocol.OpenBrowserProtocol
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WebViewScreensTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Runs every task queued on the main looper; without this, broadcast receivers and posted view
     * changes would not have run when the test checks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun pageIntent(context: android.content.Context, url: String) =
        WebPageIntent(context, WebViewActivity::class.java).apply {
            setUrl(url)
            setTitleText("Notice")
            setWebProtocols(WebProtocolHandler().apply {
                setProtocol("gamebase", "dismiss", DismissProtocol())
                setProtocol("gamebase", "openbrowser", OpenBrowserProtocol())
            })
        }

    /**
     * True means the client took the url and the web view will not load it; false lets the page
     * load.
     */
    private fun WebView.urlTaken(url: String) = shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, url)

    /** As a device does, the intent goes through a parcel before the screen reads it. */
    private fun parcelled(intent: Intent): Intent {
        val parcel = Parcel.obtain()
        intent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // setDataPosition(0) rewinds the parcel before the copy is read, so the screen sees only
        // what the extras wrote into it; the parcel is recycled once the copy exists.
        return Intent.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    /**
     * File chooser parameters for the accept types given; createIntent asks for content of the
     * first type, so the array must not be empty.
     */
    private class Params(private val types: Array<String>) : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = types
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType(types[0])
    }

    @Test
    fun fullscreenPageLoadsItsUrlRoutesSchemesAndClosesOnBroadcast() {
        // setup() runs create, start and resume, so the page is already loading when the checks
        // begin.
        val controller = Robolectric.buildActivity(WebViewActivity::class.java, parcelled(pageIntent(app, "https://example.com/notice"))).setup()
        val activity = controller.get()
        // Registers a receiver for the close_action broadcast, which reads the result code from
        // the close_code extra.
        activity.registerCloseReceiver("close_action", "close_code")
        val webView = activity.webView
        assertEquals("https://example.com/notice", shadowOf(webView).lastLoadedUrl)
        assertEquals("Notice", activity.findViewById<TextView>(R.id.gamebase_webview_title)!!.text)
        // With no image configured, both buttons show the SDK's own, found by name.
        assertNotNull(activity.findViewById<ImageButton>(R.id.gamebase_webview_back_button)!!.drawable)
        assertNotNull(activity.findViewById<ImageButton>(R.id.gamebase_webview_close_button)!!.drawable)

        // Web pages load; a gamebase protocol is taken; another app's scheme is never loaded.
        assertFalse(webView.urlTaken("https://example.com/next"))
        // The percent-encoded link parameter is decoded, so %3A, %2F, %3F and %3D turn back into
        // :, /, ? and =, and the browser intent carries the decoded address.
        assertTrue(webView.urlTaken("gamebase://openbrowser?link=https%3A%2F%2Fexample.com%2F%3Fa%3D1"))
        assertEquals("https://example.com/?a=1", shadowOf(activity).nextStartedActivity.dataString)
        // An unknown app scheme is taken as well, so the web view never tries to load it, and the
        // screen stays open.
        assertTrue(webView.urlTaken("mygame://reward"))
        assertFalse(activity.isFinishing)

        app.sendBroadcast(Intent("close_action").putExtra("close_code", 7999))
        idle()
        // Once idle() runs the receiver, the screen finishes with the broadcast's 7999 as its
        // result code.
        assertTrue(activity.isFinishing)
        assertEquals(7999, shadowOf(activity).resultCode)
    }

    @Test
    fun dismissProtocolClosesTheScreenWithOk() {
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, pageIntent(app, "https://example.com/")).setup().get()

        // dismiss finishes the screen at once, without idle(), and sets RESULT_OK.
        assertTrue(activity.webView.urlTaken("gamebase://dismiss"))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun popupOpensAtTheConfiguredSizeAndAnswersItsSchemeOnce() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val metrics = host.resources.displayMetrics
        var closes = 0
        var schemeUrl: String? = null

        // With no close callback, no app schemes and no scheme callback, the popup is sized by
        // ratio against the display: half the width and a quarter of the height, each rounded.
        val byRatio = GamebasePopupWebView(host, pageIntent(host, "https://example.com/").apply {
            setPopupWidthRatio(0.5f)
            setPopupHeightRatio(0.25f)
        }, null, emptyList(), null)
        var window = ShadowDialog.getLatestDialog().window!!
        assertEquals(Math.round(metrics.widthPixels * 0.5f), window.attributes.width)
        assertEquals(Math.round(metrics.heightPixels * 0.25f), window.attributes.height)
        byRatio.close()

        GamebasePopupWebView(host, pageIntent(host, "https://example.com/").apply {
            // Under the dp rule the sizes are scaled by display density, so 200 dp at density 2.0
            // would give 400 px.
            setPopupCalcRule(GamebasePopupWebView.CALC_RULE_DP)
            setPopupWidthDp(200)
            setPopupHeightDp(120)
        }, GamebaseCallback { closes++ }, listOf("mygame://"), GamebaseDataCallback<String> { url, _ -> schemeUrl = url })
        val dialog = ShadowDialog.getLatestDialog()
        window = dialog.window!!
        assertEquals(Math.round(200 * metrics.density), window.attributes.width)
        assertEquals(Math.round(120 * metrics.density), window.attributes.height)

        // The app's scheme reaches its callback; auto-close (the default) closes the popup once.
        val webView = dialog.findViewById<WebView>(R.id.gamebase_webview_page)!!
        assertTrue(webView.urlTaken("MyGame://reward?id=3"))
        assertEquals("MyGame://reward?id=3", schemeUrl)
        // The dialog is hidden right after the scheme call, with no idle() needed.
        assertFalse(dialog.isShowing)
        webView.urlTaken("gamebase://dismiss")
        assertEquals(1, closes)
    }

    @Test
    fun mediaUploadAsksPermissionThroughItsActivityThenReturnsThePickedFile() {
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, pageIntent(app, "https://example.com/")).setup().get()
        var picked: Array<Uri>? = null
        val chrome = shadowOf(activity.webView).webChromeClient
        // Returning true means the screen has taken the request, and per WebChromeClient the
        // ValueCallback must then be answered exactly once.
        assertTrue(chrome.onShowFileChooser(activity.webView, ValueCallback { picked = it }, Params(arrayOf("image/*"))))

        // No READ_MEDIA_IMAGES yet: the permission screen is asked with request code 30.
        val permissionRequest = shadowOf(activity).nextStartedActivityForResult
        assertEquals(30, permissionRequest.requestCode)
        // The permission screen is built from the intent the web screen started, so it sees
        // exactly what was sent.
        val permissionActivity = Robolectric.buildActivity(SimplePermissionsActivity::class.java, permissionRequest.intent).setup().get()
        val asked = shadowOf(permissionActivity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.READ_MEDIA_IMAGES), asked.requestedPermissions)
        // Granting through the shadow app first lets later permission checks pass, and the result
        // is then fed back as the system would after its dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        permissionActivity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The permission screen's result intent goes back to the web screen as the answer to its
        // request.
        shadowOf(activity).receiveResult(permissionRequest.intent, Activity.RESULT_OK, shadowOf(permissionActivity).resultIntent)

        // Granted: the chooser opens, and its answer goes back to the page.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        // The chooser is started for a result under request code 38601, and its answer is
        // delivered under that code.
        assertEquals(38601, chooser.requestCode)
        val file = Uri.parse("content://media/external/images/media/7")
        // A single picked file comes back as the intent's data and reaches the page's callback as
        // a one-element array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(file))
        assertArrayEquals(arrayOf(file), picked)
    }

    @Test
    fun loadingOverlayHideTakesItsContainerAway() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val overlay = LoadingOverlay()

        // shown twice, as a page that redirects starts loading twice
        overlay.show(activity)
        overlay.show(activity)
        idle()
        // Two shows add only one child to the content view.
        assertEquals(1, content.childCount)
        overlay.hide()
        idle()
        // hide removes the whole container from the content view once the looper has run.
        assertEquals(0, content.childCount)
    }
}
