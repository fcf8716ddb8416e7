/*
 * Sets the shared save-retry flag back to false when called; repeated calls change nothing
 * further.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

/** Clears the pending save-retry flag. */
internal class ClearSaveRetryPending(
    private val saveRetryPending: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        saveRetryPending.value = false
    }
}
