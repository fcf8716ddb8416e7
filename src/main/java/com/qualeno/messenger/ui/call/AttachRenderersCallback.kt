/*
 * Passes the two renderers stored in a FrameLayout's tag to the current WebRtcSession, the overlay
 * as the local view and the primary as the remote view.
 */
package com.qualeno.messenger.ui.call

import android.widget.FrameLayout
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.WebRtcSession
import org.webrtc.SurfaceViewRenderer

internal class AttachRenderersCallback(
    private val sessionDelegate: MutableState<WebRtcSession?>,
) : (FrameLayout) -> Unit {
    override fun invoke(layout: FrameLayout) {
        // The tag must be an array of at least two renderers in the order overlay, primary. Any
        // other tag, or a null session, makes this call do nothing.
        val pair = layout.tag as? Array<SurfaceViewRenderer>
        if (pair != null && pair.size >= 2) {
            val overlay = pair[0]
            val primary = pair[1]
            sessionDelegate.value?.attachRenderers(local = overlay, remote = primary)
        }
    }
}
