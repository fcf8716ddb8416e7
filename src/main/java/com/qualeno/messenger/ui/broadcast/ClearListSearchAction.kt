/*
 * Click handler that empties the list search by writing an empty string into listSearch.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState

internal class ClearListSearchAction(
    private val listSearch: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setListSearch(listSearch, "")
    }
}
