/*
 * Click handler for one peer: checked removes id from the selection, unchecked adds it, assigning
 * a new set each time.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

private class TogglePeerSelection(
    private val checked: Boolean,
    private val id: Long,
    private val selectedPeerIds: MutableState<Set<Long>>,
) : () -> Unit {
    override fun invoke() {
        selectedPeerIds.value = if (checked) {
            selectedPeerIds.value - id
        } else {
            selectedPeerIds.value + id
        }
    }
}
