package com.qualeno.messenger.ui.seller

// Functional Utility: Sets the `countryExpandedState` MutableState to the provided Boolean value.
internal class CountryExpandedChange(private val countryExpandedState: androidx.compose.runtime.MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // Assigns the given flag as is and does not toggle it.
        countryExpandedState.value = it
    }
}
