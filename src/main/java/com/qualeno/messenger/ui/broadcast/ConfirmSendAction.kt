/*
 * Click handler that sets confirmSend to true, asking for a send confirmation.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState

internal class ConfirmSendAction(
        private val confirmSend: MutableState<Boolean>,
) : () -> Unit {
        override fun invoke() {
                confirmSend.value = true
        }
}
