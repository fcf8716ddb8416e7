package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

internal class PipHoldHonestyDismissAction(
    private val holdHint: MutableState<String?>,
    private val error: MutableState<String?>,
    private val pipHint: MutableState<String?>,
    private val audioRouteHint: MutableState<String?>,
) : (() -> Unit) {
    override fun invoke() {
        dismissPipBtHoldHonesty(holdHint, error, pipHint, audioRouteHint)
    }
}
