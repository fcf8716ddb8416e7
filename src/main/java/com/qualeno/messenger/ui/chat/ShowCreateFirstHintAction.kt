/*
 * Puts a hint into the error state telling the user to create the group first.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

class ShowCreateFirstHintAction(
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        error.value = "Create first \u2014 group info has Invite link + QR anytime."
    }
}
