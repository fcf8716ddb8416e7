/*
 * Closes the join flow in one call: it hides it, clears its error and drops any pending retry, so
 * the next opening starts from a clean state.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class CommunitiesCloseJoin(
    private val joinOpen: MutableState<Boolean>,
    private val joinError: MutableState<String?>,
    private val joinRetryPending: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setJoinOpen(joinOpen, false)
        setJoinError(joinError, null)
        setJoinRetryPending(joinRetryPending, false)
    }
}
