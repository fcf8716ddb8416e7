/*
 * Writes each received string into the shared state, replacing its previous value outright.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

private class AddPhonesChangeHandler(
    private val addPhonesState: MutableState<String>
) : Function1<String, Unit> {
    public override fun invoke(it: String) {
        addPhonesState.value = it
    }
}
