package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

internal class ResetToJoinTab(
    private val tab: MutableState<Int>,
    private val error: MutableState<String?>,
    private val info: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Index 1 is join; stale error and info are cleared.
        tab.setTab(1)
        error.setError(null)
        info.setInfo(null)
    }
}
