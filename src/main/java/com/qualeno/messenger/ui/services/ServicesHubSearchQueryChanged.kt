/*
 * A text-change callback that stores each new query string in the shared search state.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState

internal class ServicesHubSearchQueryChanged(
    private val searchQState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(query: String) {
        setSearchQuery(searchQState, query)
    }
}

/**
 * The text is stored exactly as given, with no trimming or checks.
 */
private fun setSearchQuery(s: MutableState<String>, v: String) { s.value = v }
