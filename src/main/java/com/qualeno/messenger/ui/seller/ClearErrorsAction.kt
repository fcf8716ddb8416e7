/*
 * Clears both error messages at once by writing null into each of the two states it holds, so
 * anything reading either state sees no error after a call.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

internal class ClearErrorsAction(
    private val error: MutableState<String?>,
    private val shopErrorScope: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // A call with nothing set is harmless: both states simply end up null again.
        setError(error, null)
        setShopErrorScope(shopErrorScope, null)
    }
}

private fun <T> setError(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}

private fun <T> setShopErrorScope(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}
