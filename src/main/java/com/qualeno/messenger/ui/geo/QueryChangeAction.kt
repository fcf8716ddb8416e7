/*
 * Text-change callback that hands each new string to setQuery as it is.
 */
package com.qualeno.messenger.ui.geo

import androidx.compose.runtime.MutableState

internal class QueryChangeAction(
    private val query: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        setQuery(query, text)
    }
}
