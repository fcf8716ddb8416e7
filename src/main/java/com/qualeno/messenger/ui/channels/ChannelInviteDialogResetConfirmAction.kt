/*
 * Builds a callback that sets the resetConfirm flag to true each time it runs. It never sets the
 * flag back to false.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

internal class ChannelInviteDialogResetConfirmAction(
    private val resetConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setResetConfirm(resetConfirm, true)
    }
}

private fun setResetConfirm(resetConfirm: MutableState<Boolean>, value: Boolean) { resetConfirm.value = value }
