/*
 * Passes each new text value to setQuery as a (String) -> Unit callback.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

internal class QueryChangeHandler(
    private val query: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        query.setQuery(it)
    }
}
