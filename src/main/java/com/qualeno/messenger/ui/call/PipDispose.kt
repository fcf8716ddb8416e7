/*
 * Undoes the call screen's picture-in-picture wiring when its effect ends. The enter handler is
 * unregistered from ActiveCallPip, the mode-change listener is removed from the activity, and on
 * newer Android the activity's params are reset.
 */
package com.qualeno.messenger.ui.call

import android.os.Build

import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer

import com.qualeno.messenger.call.ActiveCallPip

internal class PipDispose(
    private val handler: (android.app.Activity) -> Boolean,
    private val activity: ComponentActivity?,
    private val onPipChanged: Consumer<PictureInPictureModeChangedInfo>,
    private val thisDisposableEffect: DisposableEffectScope,
    private val enableVideo: Boolean,
    private val isLandscape: Boolean,
) : DisposableEffectResult {
    override fun dispose() {
        ActiveCallPip.unregister(handler)
        activity?.removeOnPictureInPictureModeChangedListener(onPipChanged)
        // Only on Android 12 (S) and later, the params are rebuilt by buildParamsAutoEnter with
        // false and the same video and orientation flags; any exception is swallowed.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            runCatching {
                activity?.setPictureInPictureParams(
                    ActiveCallPip.buildParamsAutoEnter(false, enableVideo, isLandscape),
                )
            }
        }
    }
}
