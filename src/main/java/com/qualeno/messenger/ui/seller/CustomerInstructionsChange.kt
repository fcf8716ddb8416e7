/*
 * Works as a text-change callback that stores each new value in the shared customer-instructions
 * state, so anything reading that state sees the latest edit.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

internal class CustomerInstructionsChange(
    private val customerInstructions: MutableState<String>,
) : (String) -> Unit {
    override operator fun invoke(it: String) {
        writeCustomerInstructions(customerInstructions, it)
    }
}

private fun <T> writeCustomerInstructions(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}
