/*
 * Wraps dismissStatusHonesty over the error and soft-warning state holders as a no-argument click
 * callback.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState

internal class UpdatesTabDismissAction(
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        dismissStatusHonesty(error, softWarn)
    }
}
