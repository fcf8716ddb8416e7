/*
 * Input callback that stores a normalised country code in shared state.
 */
package com.qualeno.messenger.ui.seller

internal class CountryChangeHandler(private val countryDelegate: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    /**
     * Uppercases, then keeps at most two characters, so "deu" is stored as "DE".
     */
    override fun invoke(value: String) { setCountry(countryDelegate, value.uppercase().take(2)) }
}

private fun <T> setCountry(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}
