/*
 * Checks the pasted invite before confirmation. A blank code sets an inline join error and clears
 * the pending retry. Any other input clears both error states and opens the confirm step.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class CommunitiesJoinCodeValidation(
    private val joinCode: MutableState<String>,
    private val joinError: MutableState<String?>,
    private val joinRetryPending: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val joinConfirmOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The check trims and tests for blank, so whitespace-only input such as "  " takes the
        // early return and the confirm dialog stays closed.
        if (getJoinCode(joinCode).trim().isBlank()) {
            setJoinError(joinError, "Paste an invite link or code.")
            setJoinRetryPending(joinRetryPending, false)
            return
        }
        setJoinError(joinError, null)
        setError(error, null)
        setJoinConfirmOpen(joinConfirmOpen, true)
    }
}
