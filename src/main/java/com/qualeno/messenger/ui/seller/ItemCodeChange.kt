package com.qualeno.messenger.ui.seller

// Functional Utility: Directly mutates the `itemCodeState` MutableState by truncating the provided string to a maximum of 100 characters.
internal class ItemCodeChange(private val itemCodeState: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        // A longer paste is cut to its first 100 characters rather than rejected.
        itemCodeState.value = it.take(100)
    }
}
