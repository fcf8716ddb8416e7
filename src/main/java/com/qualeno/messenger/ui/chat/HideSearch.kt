/*
 * Callback object that closes the search panel by setting its shown state to false.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class HideSearch(
    private val showSearchState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowSearch(showSearchState, false)
    }
}
