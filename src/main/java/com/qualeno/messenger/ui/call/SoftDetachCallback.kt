/*
 * Ignores the given layout. It asks the current session to soft-detach its renderers, then logs. A
 * null session skips the detach but still writes the log line.
 */
package com.qualeno.messenger.ui.call

import android.widget.FrameLayout
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.WebRtcSession

internal class SoftDetachCallback(
    private val sessionDelegate: MutableState<WebRtcSession?>,
) : (FrameLayout) -> Unit {
    override fun invoke(layout: FrameLayout) {
        sessionDelegate.value?.softDetachRenderers()
        android.util.Log.d("CallScreen", "CALL85 AndroidView softDetach (track kept)")
    }
}
