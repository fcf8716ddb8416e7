/*
 * Adapter that forwards each text change to setDraft on the held draft state.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class DraftChangeHandler(
    private val draft: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        setDraft(draft, value)
    }
}
