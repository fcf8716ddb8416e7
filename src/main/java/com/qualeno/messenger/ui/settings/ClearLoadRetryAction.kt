/*
 * Wraps the load-retry flag so a click can pass false to setLoadRetryPending.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class ClearLoadRetryAction(private val loadRetryPending: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        setLoadRetryPending(loadRetryPending, false)
    }
}
