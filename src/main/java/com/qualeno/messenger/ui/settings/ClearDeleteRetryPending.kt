/*
 * Callable that resets the shared delete-retry-pending flag to false whenever it is invoked.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class ClearDeleteRetryPending(
    private val deleteRetryPending: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        deleteRetryPending.value = false
    }
}
