/*
 * Gives a text-change callback that writes every incoming string into the shared query state.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

internal class QueryChangedAction(
    private val query: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        query.value = text
    }
}
