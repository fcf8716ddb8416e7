/*
 * Callback that closes the clear-known-callers confirmation by setting its flag to false, changing
 * nothing stored.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class DismissClearKnownAction(private val confirmClearKnown: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        confirmClearKnown.value = false
    }
}
