/*
 * Packages dismissal of the error and softWarn states as a no-argument action: the function calls
 * dismissStatusHonesty directly, while the class calls whichever function it was given.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState

fun DismissStatusHonestyAction(
    error: MutableState<String?>,
    softWarn: MutableState<String?>
): () -> Unit = {
    dismissStatusHonesty(
        error = error,
        softWarn = softWarn,
    )
}

internal class DismissStatusHonestyAction(
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val dismissStatusHonesty: (MutableState<String?>, MutableState<String?>) -> Unit,
) : () -> Unit {
    override operator fun invoke() {
        dismissStatusHonesty(error, softWarn)
    }
}
