/*
 * Adapts the error and soft-warning states into a no-argument callback that forwards both to
 * dismissFeedHonesty.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private class DismissFeedHonesty(
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        dismissFeedHonesty(error, softWarn)
    }
}
