/*
 * Invoking this function object resets the pending cancel-confirmation order id to null.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

internal class ClearConfirmCancelAction(private val confirmCancelUuid: MutableState<String?>) : () -> Unit {
    override operator fun invoke() {
        confirmCancelUuid.value = null
    }
}
