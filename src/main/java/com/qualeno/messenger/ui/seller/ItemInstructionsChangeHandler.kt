/*
 * Input callback that stores the typed item instructions unchanged in shared state for the seller
 * form.
 */
package com.qualeno.messenger.ui.seller

internal class ItemInstructionsChangeHandler(private val itemInstructionsDelegate: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { setItemInstructions(itemInstructionsDelegate, value) }
}

private fun <T> setItemInstructions(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}
