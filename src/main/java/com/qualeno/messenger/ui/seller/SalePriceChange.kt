package com.qualeno.messenger.ui.seller

// Functional Utility: Directly mutates the `salePriceState` MutableState with the provided string.
internal class SalePriceChange(private val salePriceState: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        // Raw text with no check against the price or numeric format here.
        salePriceState.value = it
    }
}
