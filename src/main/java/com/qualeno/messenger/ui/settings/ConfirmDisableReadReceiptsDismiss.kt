/*
 * Callable dismiss handler: invoking it sets the shared read-receipts confirmation state to false.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class ConfirmDisableReadReceiptsDismiss(
    private val confirmDisableReadReceipts: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        confirmDisableReadReceipts::value.set(false)
    }
}
