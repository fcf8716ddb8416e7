/*
 * Packages the error, warning and recorded-failure reset as a zero-argument callback over five
 * caller-owned Compose states. Because private top-level functions are visible only inside their
 * own file, invoke resolves to this file's dismissHonesty, which nulls every captured state.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

private class DismissHonestyAction2(
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val lastFailKind: MutableState<String?>,
    private val lastFailUserId: MutableState<Long?>,
    private val lastFailName: MutableState<String?>,
) : () -> Unit {
    /**
     * Names match parameters one-to-one, guarding against same-typed swaps.
     */
    override fun invoke(): Unit {
        dismissHonesty(
            error = error,
            softWarn = softWarn,
            lastFailKind = lastFailKind,
            lastFailUserId = lastFailUserId,
            lastFailName = lastFailName,
        )
    }
}

/** Clears the error, the warning and the recorded failure (kind, user, name). */
private fun dismissHonesty(
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    lastFailKind: MutableState<String?>,
    lastFailUserId: MutableState<Long?>,
    lastFailName: MutableState<String?>,
) {
    // Order of the writes does not matter; each is an independent null.
    error.value = null
    softWarn.value = null
    lastFailKind.value = null
    lastFailUserId.value = null
    lastFailName.value = null
}
