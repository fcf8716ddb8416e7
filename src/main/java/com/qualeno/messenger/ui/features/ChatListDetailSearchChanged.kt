/*
 * Text-change callback that copies each new query string into the shared search state.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class ChatListDetailSearchChanged(
    private val searchState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        searchState.value = it
    }
}
