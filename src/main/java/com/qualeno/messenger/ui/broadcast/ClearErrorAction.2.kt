package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState

/**
 * Passing null clears whatever error message errorState holds.
 */
internal class ClearErrorAction(private val errorState: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        setBroadcastListsError(errorState, null)
    }
}
