/*
 * Click handler that empties the set of selected chat ids in one assignment.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class ChatListDetailClearSelection(
    private val selectedState: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        selectedState.value = emptySet()
    }
}
