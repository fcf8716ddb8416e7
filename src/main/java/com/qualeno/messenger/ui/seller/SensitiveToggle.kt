package com.qualeno.messenger.ui.seller

// Functional Utility: Sets the `sensitiveState` MutableState to the provided Boolean value.
internal class SensitiveToggle(private val sensitiveState: androidx.compose.runtime.MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // Takes the new value as given rather than inverting the current state.
        sensitiveState.value = it
    }
}
