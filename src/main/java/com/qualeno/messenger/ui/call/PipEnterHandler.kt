/*
 * Decides whether the call screen enters picture-in-picture when ActiveCallPip calls it with an
 * activity, and returns true only if entry succeeded. A failed attempt on a live call falls back
 * to a minimized call with a hint.
 */
package com.qualeno.messenger.ui.call

import android.app.Activity

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.call.ActiveCallPip
import com.qualeno.messenger.call.CallIcePipHonesty

internal class PipEnterHandler(
    private val thisDisposableEffect: DisposableEffectScope,
    private val statusDelegate: MutableState<String>,
    private val enableVideo: Boolean,
    private val isLandscape: Boolean,
    private val callMinimizedDelegate: MutableState<Boolean>,
    private val pipHintDelegate: MutableState<String>,
) : (Activity) -> Boolean {
    override fun invoke(act: Activity): Boolean {
        val connectedPip =
            statusDelegate.value in listOf("accepted", "connected", "reconnecting")
        return if (connectedPip) {
            // Any exception from building or setting the params counts as false, as does a false
            // return from enterPictureInPictureMode. For example, status "connected" on a device
            // that throws ends up minimized with the soft tip, while status "ringing" returns
            // false without touching either state.
            val entered = runCatching {
                val p = ActiveCallPip.buildParams(enableVideo, isLandscape)
                act.setPictureInPictureParams(p)
                act.enterPictureInPictureMode(p)
            }.getOrNull() ?: false
            if (!entered) {
                callMinimizedDelegate.value = true
                pipHintDelegate.value =
                    CallIcePipHonesty.softPipTip(
                        oem = true,
                    )
            }
            entered
        } else {
            false
        }
    }
}
