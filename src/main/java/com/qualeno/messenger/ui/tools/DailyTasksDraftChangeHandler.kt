/*
 * Text-field change handler that passes each new value straight to setDraft for the draft state.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.ui.chat.setDraft

internal class DailyTasksDraftChangeHandler(
    private val draft: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setDraft(draft, it)
    }
}
