/*
 * Clears the pending load-retry flag by setting it to false.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

private fun ResetLoadRetryPending(
    loadRetryPendingState: MutableState<Boolean>
) {
    loadRetryPendingState.value = false
}
