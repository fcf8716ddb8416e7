/*
 * Closes the reset confirmation by clearing its shared flag, so any composable reading that state
 * recomposes.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

/** Dismisses the reset confirmation. */
internal class ChannelInviteCloseResetAction(private val resetConfirm: MutableState<Boolean>) : Function0<kotlin.Unit> {
    override operator fun invoke() {
        resetConfirm.value = false
    }
}
