package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

private class ChannelInviteDialogResetConfirmAction(
    private val resetConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Only raises the confirmation; no reset is performed here.
        setResetConfirm(resetConfirm, true)
    }
}
