/*
 * Builds the video container: a black FrameLayout holding a full-size primary renderer and a
 * smaller overlay renderer pinned top-right. Both renderers keep the screen on while attached.
 */
package com.qualeno.messenger.ui.call

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import org.webrtc.SurfaceViewRenderer

internal object SurfaceLayoutFactory : (android.content.Context) -> FrameLayout {
    override fun invoke(ctx: android.content.Context): FrameLayout {
        val layout = FrameLayout(ctx).apply {
            setBackgroundColor(Color.BLACK)
        }
        val primary = SurfaceViewRenderer(ctx).apply { setKeepScreenOn(true) }
        val overlay = SurfaceViewRenderer(ctx).apply { setKeepScreenOn(true) }
        primary.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        // Width, height and margins here are raw pixels, not dp, so the overlay's on-screen size
        // changes with screen density.
        overlay.layoutParams = FrameLayout.LayoutParams(280, 380).apply {
            gravity = Gravity.TOP or Gravity.END
            topMargin = 96
            rightMargin = 16
        }
        // Child order matters: the overlay is added second so it draws above the primary.
        layout.addView(primary)
        layout.addView(overlay)
        // Tag holds [overlay, primary] so the update callback can attach both renderers.
        layout.tag = arrayOf(overlay, primary)
        // Index 0 must stay the overlay and index 1 the primary, because AttachRenderersCallback
        // reads them in that order.
        return layout
    }
}
