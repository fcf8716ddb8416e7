/*
 * Wraps dismissReactHonesty as a no-argument callback, handing it the reaction failure flag, soft
 * warning, last failed emoji and footer flash states so the caller needs only invoke().
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

internal class StoryViewerDismissReact(
    private val reactSendFailed: MutableState<Boolean>,
    private val reactSoftWarn: MutableState<String?>,
    private val lastFailedReactEmoji: MutableState<String?>,
    private val footerFlash: MutableState<String?>,
    private val footerFlashError: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        dismissReactHonesty(
            reactSendFailed,
            reactSoftWarn,
            lastFailedReactEmoji,
            footerFlash,
            footerFlashError,
        )
    }
}
