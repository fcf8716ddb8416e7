/*
 * Input callback that stores the sale price text unchanged, with no parsing or checks.
 */
package com.qualeno.messenger.ui.seller

internal class SalePriceChangeHandler(private val salePriceDelegate: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { setSalePrice(salePriceDelegate, value) }
}

private fun <T> setSalePrice(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}
