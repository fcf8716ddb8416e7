/*
 * Input callback that stores the typed description unchanged in shared state.
 */
package com.qualeno.messenger.ui.seller

internal class DescriptionChangeHandler(private val descriptionDelegate: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { setDescription(descriptionDelegate, value) }
}

private fun <T> setDescription(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}
