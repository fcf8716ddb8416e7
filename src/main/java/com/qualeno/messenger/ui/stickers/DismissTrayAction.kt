/*
 * Bundles the error and soft-warning states into a () -> Unit object, so the dismissal can be
 * handed around as a plain callback.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

/** Dismiss callback delegated to [dismissTrayHonesty]. */
internal class DismissTrayAction(
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        dismissTrayHonesty(error, softWarn)
    }
}
