/*
 * Sets the clear-recents confirmation flag to true when invoked, going through a file-private
 * setter.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

// Opens the confirmation for clearing the recents.
internal class ShowClearRecentsConfirm(
    private val confirmClearRecentsState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // This only ever sets true; nothing here resets it.
        setConfirmClearRecents(confirmClearRecentsState, true)
    }
}

private fun setConfirmClearRecents(s: MutableState<Boolean>, v: Boolean) { s.value = v }
