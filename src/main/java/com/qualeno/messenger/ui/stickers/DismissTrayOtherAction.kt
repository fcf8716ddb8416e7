/*
 * Holds the error and soft-warning states and hands both to the shared dismiss helper each time
 * this callback runs.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

/** Dismiss callback delegated to [dismissTrayHonesty]. */
internal class DismissTrayOtherAction(
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        dismissTrayHonesty(error, softWarn)
    }
}
