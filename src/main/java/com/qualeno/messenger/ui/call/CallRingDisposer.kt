/*
 * When a Compose effect is disposed, this undoes incoming-call ringing. It lets the screen sleep
 * again, stops the ring player and, only when the context is an Activity, clears its incoming-call
 * flags.
 */
package com.qualeno.messenger.ui.call

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.compose.runtime.DisposableEffectResult
import com.qualeno.messenger.call.CallRingPlayer
import com.qualeno.messenger.call.IncomingCallPresentation

internal class CallRingDisposer(
    private val view: View,
    private val callRingPlayer: CallRingPlayer,
    private val context: Context,
) : DisposableEffectResult {
    override fun dispose() {
        view.keepScreenOn = false
        callRingPlayer.stop()
        (context as? Activity)?.let { IncomingCallPresentation.clearIncomingFlags(it) }
    }
}
