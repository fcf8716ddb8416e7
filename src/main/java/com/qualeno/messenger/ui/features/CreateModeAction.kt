/*
 * When invoked, sets the shared mode state to "create", undoing what ClaimModeAction sets.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class CreateModeAction(private val mode: MutableState<String>) : () -> Unit {
    override fun invoke() {
        mode.value = "create"
    }
}
