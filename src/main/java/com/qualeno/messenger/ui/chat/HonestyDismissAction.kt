/*
 * Wraps dismissHonesty as a reusable no-argument callback bound to the error and soft-warning
 * states.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class HonestyDismissAction(
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        dismissHonesty(error, softWarn)
    }
}
