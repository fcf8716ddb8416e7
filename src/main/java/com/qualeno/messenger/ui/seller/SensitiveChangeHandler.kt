/*
 * Toggle callback that writes the new sensitive flag straight into shared state.
 */
package com.qualeno.messenger.ui.seller

internal class SensitiveChangeHandler(private val sensitiveDelegate: androidx.compose.runtime.MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { setSensitive(sensitiveDelegate, value) }
}

private fun <T> setSensitive(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}
