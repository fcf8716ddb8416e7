package com.qualeno.messenger.ui.onboarding

import androidx.compose.runtime.MutableState

/** Sets the onboarding visibility to "public". */
internal class PublicVisibilityAction(
    private val visibilityState: MutableState<String>,
) : () -> Unit {
    /**
     * Assigning the state value recomposes every reader of visibilityState with the literal
     * "public".
     */
    override fun invoke() {
        visibilityState.value = "public"
    }
}
