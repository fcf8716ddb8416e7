/*
 * Callback that stores each received message in the shared error state, replacing any earlier one.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class ErrorSetter(
    private val error: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        error.value = it
    }
}
