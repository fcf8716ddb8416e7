/*
 * Invoking this function object resets the pending complete-confirmation order id to null.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

internal class ClearConfirmCompleteAction(private val confirmCompleteUuid: MutableState<String?>) : () -> Unit {
    override operator fun invoke() {
        confirmCompleteUuid.value = null
    }
}
