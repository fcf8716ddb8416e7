/*
 * A () -> Unit callback that sets the shared query state to an empty string.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

/** Clears the search query. */
internal class ResetQueryAction(
    private val query: MutableState<String>,
) : () -> Unit {
    override fun invoke() = setQuery(query, "")
}

/**
 * Readers of the state see the new value.
 */
private fun setQuery(s: MutableState<String>, v: String) { s.value = v }
