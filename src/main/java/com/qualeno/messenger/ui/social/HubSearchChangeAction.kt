/*
 * Stores each new query string it receives into the hubSearch state.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

internal class HubSearchChangeAction(
    private val hubSearch: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(query: String) {
        setHubSearch(hubSearch, query)
    }
}

private fun setHubSearch(state: MutableState<String>, value: String) { state.value = value }
