package com.qualeno.messenger.ui.seller

// Functional Utility: Directly mutates the `priceState` MutableState with the provided string.
internal class PriceChange(private val priceState: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        // Kept as raw text, not parsed or checked as a number here.
        priceState.value = it
    }
}
