/*
 * Shows a centred animated spinner over an activity's content and removes it again. Both show and
 * hide post their work to the main looper, so they can be called from a background thread. The
 * container, spinner and animation fields hold the views added by the last show until a later
 * removal takes them out. Subclasses can change the animation by overriding getAnimationResource.
 */
package com.pridalio.android.gamebase.loading

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.ImageView
import com.pridalio.android.gamebase.R

open class LoadingOverlay {
    private var container: FrameLayout? = null
    private var spinner: ImageView? = null
    private var animation: AnimationDrawable? = null

    fun show(activity: Activity) {
        // Defaults: touches reach the content below, and the background stays transparent.
        show(activity, false, false)
    }

    open fun getAnimationResource(): Int {
        return R.drawable.gamebase_member_webview_login_loading_animation
    }

    fun show(activity: Activity, ignoreBackgroundClick: Boolean, dimBackground: Boolean) {
        val handler = Handler(Looper.getMainLooper())
        handler.post { addOverlayViews(activity, dimBackground, ignoreBackgroundClick) }
    }

    private fun addOverlayViews(activity: Activity, dimBackground: Boolean,
                                ignoreBackgroundClick: Boolean) {

        // A new full-screen container is added on top of the activity content on every call; the
        // one shown before is taken away first, so hide() leaves none behind.
        removeOverlayViews()
        container = FrameLayout(activity)
        activity.addContentView(container, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))

        val backgroundColor = when (dimBackground) {
            // ARGB colour with a low alpha, so the content stays visible but dimmed.
            true -> Color.parseColor("#50000000")
            false -> Color.TRANSPARENT
        }
        container?.setBackgroundColor(backgroundColor)

        if (ignoreBackgroundClick) {
            // Consume every touch so the content underneath cannot be clicked
            container?.setOnTouchListener(View.OnTouchListener { view: View?, event: MotionEvent? -> true })
        }

        spinner = ImageView(activity)
        // A fixed 100 by 100 pixel box in the middle of the full-screen container.
        container?.addView(spinner, FrameLayout.LayoutParams(100, 100, Gravity.CENTER))

        spinner?.setBackgroundResource(getAnimationResource())

        // getAnimationResource must name an animation drawable, because the background is cast to
        // AnimationDrawable here.
        animation = spinner?.background as AnimationDrawable
        animation?.start()
    }

    fun hide() {
        // Removal is posted to the same looper as the add, so a hide called after show on one
        // thread runs after that show's views exist.
        val handler = Handler(Looper.getMainLooper())
        handler.post { removeOverlayViews() }
    }

    /**
     * Stops the animation and takes the container out of the activity's content.
     */
    private fun removeOverlayViews() {
        // Before any show the fields are null, so each step below does nothing.
        animation?.stop()
        container?.visibility = View.INVISIBLE
        container?.removeView(spinner)
        (container?.parent as ViewManager?)?.removeView(container)
    }
}
