package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class HistoryInfoCloseAction(
    private val historyInfo: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Sets historyInfo to false; it has no other effect.
     */
    override fun invoke() {
        historyInfo.value = false
    }
}
