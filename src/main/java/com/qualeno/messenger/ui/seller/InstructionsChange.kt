package com.qualeno.messenger.ui.seller

// Functional Utility: Directly mutates the `itemInstructionsState` MutableState with the provided string.
internal class InstructionsChange(private val itemInstructionsState: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        // Stored as given, with no length cap, unlike the title and description.
        itemInstructionsState.value = it
    }
}
