/*
 * Callback object that holds the shared query state and empties it each time it is invoked.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState

/**
 * Clears the list search query.
 */
private class ClearListSearchQueryAction(
    private val listSearchDelegate: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        listSearchDelegate.value = ""
    }
}
