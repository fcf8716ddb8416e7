package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState

internal class DismissStatusHonestyAction(
    private val error: MutableState<String>,
    private val softWarn: MutableState<String>,
    private val dismissStatusHonesty: (MutableState<String>, MutableState<String>) -> Unit,
) : () -> Unit {
    override operator fun invoke() {
        // Error goes first; both are String states, so the compiler cannot catch a swap.
        dismissStatusHonesty(error, softWarn)
    }
}
