package com.qualeno.messenger.ui.seller

// Functional Utility: Directly mutates the `titleState` MutableState by truncating the provided string to a maximum of 150 characters.
internal class TitleChange(private val titleState: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        // Input beyond 150 characters is dropped silently, not rejected.
        titleState.value = it.take(150)
    }
}
