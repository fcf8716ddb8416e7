/*
 * Applies a suggested username by overwriting the shared draft with it.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState

private class SuggestionClickAction(
    private val s: String,
    private val draft: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        draft.value = s
    }
}
