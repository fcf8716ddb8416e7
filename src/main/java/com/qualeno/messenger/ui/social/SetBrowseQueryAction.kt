/*
 * Adapts a text-change callback into a write to the shared browse query state. The string is
 * stored exactly as given, even when empty.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

internal class SetBrowseQueryAction(
    private val browseQueryState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(q: String) {
        setBrowseQuery(browseQueryState, q)
    }
}

private fun setBrowseQuery(browseQueryState: MutableState<String>, q: String) {
    browseQueryState.value = q
}
