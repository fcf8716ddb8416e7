/*
 * Text-change callback that writes each new search string into the shared listSearch state.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState

internal class ListSearchChangeAction(
    private val listSearch: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setListSearch(listSearch, it)
    }
}
