/*
 * Input callback that stores the typed city unchanged in shared state.
 */
package com.qualeno.messenger.ui.seller

internal class CityChangeHandler(private val cityDelegate: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { setCity(cityDelegate, value) }
}

private fun <T> setCity(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}
