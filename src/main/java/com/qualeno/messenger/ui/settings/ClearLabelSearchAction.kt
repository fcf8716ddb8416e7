/*
 * Wraps the search-text state so a click can pass an empty string to setLabelSearch.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class ClearLabelSearchAction(private val labelSearch: MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        setLabelSearch(labelSearch, "")
    }
}
