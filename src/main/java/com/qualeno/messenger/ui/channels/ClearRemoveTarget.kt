/*
 * Clears the shared removeTarget state to null each time it is invoked as a callback.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

internal class ClearRemoveTarget(
    private val removeTarget: MutableState<com.qualeno.messenger.data.api.ChannelMemberDto?>,
) : () -> Unit {
    override fun invoke() {
        removeTarget.value = null
    }
}
