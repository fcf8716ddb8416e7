/*
 * Clears the join error by handing null to setJoinError for the held joinError state.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class CommunitiesClearJoinError(
    private val joinError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        setJoinError(joinError, null)
    }
}
