package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class HistoryInfoCloseAction(
    private val historyInfo: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Hands historyInfo and false to chatSettingsScreenLambda66; it has no other effect.
     */
    override fun invoke() {
        historyInfo.value = false
    }
}
