package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

/**
 * Passes the five failure-related states through unchanged.
 */
private class DismissHonestyAction(
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val lastFailKind: MutableState<String?>,
    private val lastFailUserId: MutableState<Long?>,
    private val lastFailName: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Arguments are positional, so their order must match dismissHonesty's parameters.
        dismissHonesty(error, softWarn, lastFailKind, lastFailUserId, lastFailName)
    }
}
