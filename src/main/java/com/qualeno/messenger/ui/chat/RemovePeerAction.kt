/*
 * Deselects one peer by replacing the set with a copy that lacks id. An absent id leaves the set
 * unchanged.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

class RemovePeerAction(
    private val id: Long,
    private val selectedPeerIds: MutableState<Set<Long>>,
) : () -> Unit {
    override fun invoke() {
        selectedPeerIds.value = selectedPeerIds.value - id
    }
}
