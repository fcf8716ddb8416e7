/*
 * Wraps a reset of five Compose state holders in a reusable zero-argument callback. The class
 * keeps only references to states owned by its creator and forwards them to the file-private
 * helper, which writes null into each one, so composables reading those states recompose after a
 * dismissal.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

/** Dismisses the error/warning message and the last failed action. */
private class DismissHonestyAction(
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val lastFailKind: MutableState<String?>,
    private val lastFailUserId: MutableState<Long?>,
    private val lastFailName: MutableState<String?>,
) : () -> Unit {
    /**
     * Named arguments keep the three String? states from being swapped.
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
    // All five are cleared together, so no partial record such as a failure kind without its user
    // id survives.
    error.value = null
    softWarn.value = null
    lastFailKind.value = null
    lastFailUserId.value = null
    lastFailName.value = null
}
