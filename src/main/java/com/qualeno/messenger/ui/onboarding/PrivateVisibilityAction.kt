package com.qualeno.messenger.ui.onboarding

import androidx.compose.runtime.MutableState

/** Sets the onboarding visibility to "private". */
internal class PrivateVisibilityAction(
    private val visibilityState: MutableState<String>,
) : () -> Unit {
    /**
     * Assigning the state value recomposes every reader of visibilityState with the literal
     * "private".
     */
    override fun invoke() {
        visibilityState.value = "private"
    }
}
