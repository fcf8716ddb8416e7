/*
 * When invoked, sets the shared mode state to "claim".
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class ClaimModeAction(private val mode: MutableState<String>) : () -> Unit {
    override fun invoke() {
        mode.value = "claim"
    }
}
