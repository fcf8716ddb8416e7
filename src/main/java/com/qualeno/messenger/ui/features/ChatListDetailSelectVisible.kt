/*
 * Adds every id visible when this handler was built to the selection, keeping earlier picks.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class ChatListDetailSelectVisible(
    private val visibleIds: Set<String>,
    private val selectedState: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // Set union drops duplicates; for example, {a} plus visible {a, b} gives {a, b}.
        selectedState.value = selectedState.value + visibleIds
    }
}
