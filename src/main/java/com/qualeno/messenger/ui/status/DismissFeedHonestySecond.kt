/*
 * Same adapter as DismissFeedHonesty: a no-argument callback that hands the error and soft-warning
 * states to dismissFeedHonesty.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private class DismissFeedHonestySecond(
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        dismissFeedHonesty(error, softWarn)
    }
}
