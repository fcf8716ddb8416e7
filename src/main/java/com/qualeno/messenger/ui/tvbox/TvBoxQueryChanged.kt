/*
 * Stores each new search text in the shared query state as given, with no trimming.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.runtime.MutableState

internal class TvBoxQueryChanged(
    private val query: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        query.value = it
    }
}
