/*
 * Builds a callback that, each time it is invoked, resets the given error state to null.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

internal fun clearErrorAction(error: MutableState<String?>): () -> Unit = { setError(error, null) }

private fun <T> setError(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}
