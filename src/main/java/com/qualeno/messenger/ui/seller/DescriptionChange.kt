package com.qualeno.messenger.ui.seller

// Functional Utility: Directly mutates the `descriptionState` MutableState by truncating the provided string to a maximum of 5000 characters.
internal class DescriptionChange(private val descriptionState: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        // Pastes over 5000 characters keep only the first 5000, silently.
        descriptionState.value = it.take(5000)
    }
}
