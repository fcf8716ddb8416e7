package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

/** Callback that hands the four status states to dismissHonesty. */
private class DismissHonestyAction(
    private val loadErrorDelegate: MutableState<String?>,
    private val softWarnDelegate: MutableState<String?>,
    private val errorDelegate: MutableState<String?>,
    private val lastFailKindDelegate: MutableState<String?>,
) : () -> Unit {
    /**
     * Passes the state objects themselves in constructor order, so dismissHonesty reads and writes
     * the caller's live states.
     */
    override fun invoke() = dismissHonesty(
        loadErrorDelegate,
        softWarnDelegate,
        errorDelegate,
        lastFailKindDelegate,
    )
}
