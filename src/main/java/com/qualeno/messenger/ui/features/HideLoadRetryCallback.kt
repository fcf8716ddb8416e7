/*
 * A no-argument callback that sets the held load-retry flag to false through setLoadRetryPending.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

private class HideLoadRetryCallback(
    private val loadRetryPending: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() = setLoadRetryPending(loadRetryPending, false)
}
