/*
 * Function object that opens search by passing true to setShowSearch.
 */
package com.qualeno.messenger.ui.chat

internal class OpenSearchAction(
    private val showSearch: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowSearch(showSearch, true)
    }
}
