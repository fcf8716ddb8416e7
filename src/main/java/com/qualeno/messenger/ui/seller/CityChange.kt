package com.qualeno.messenger.ui.seller

// Functional Utility: Directly mutates the `cityState` MutableState with the provided string.
internal class CityChange(private val cityState: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        // Stored as typed, with no trimming and no length limit.
        cityState.value = it
    }
}
