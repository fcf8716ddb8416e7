package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState

/**
 * Returns a handler that gives both message states to dismissStatusHonesty.
 */
fun DismissStatusHonestyAction(
    error: MutableState<String?>,
    softWarn: MutableState<String?>
): () -> Unit = {
    dismissStatusHonesty(
        error = error,
        softWarn = softWarn,
    )
}
