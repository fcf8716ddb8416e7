/*
 * Input callback that stores the price text unchanged, with no parsing or checks.
 */
package com.qualeno.messenger.ui.seller

internal class PriceChangeHandler(private val priceDelegate: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { setPrice(priceDelegate, value) }
}

private fun <T> setPrice(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}
