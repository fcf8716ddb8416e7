package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

internal class ResetToCreateTab(
    private val tab: MutableState<Int>,
    private val error: MutableState<String?>,
    private val info: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Index 0 is create; stale error and info are cleared.
        tab.setTab(0)
        error.setError(null)
        info.setInfo(null)
    }
}
