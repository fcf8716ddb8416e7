/*
 * Resets the shared query to an empty string when invoked, with no arguments.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

internal class ClearQueryLambda(private val query: MutableState<String>) : () -> Unit {
    override fun invoke() {
        query.value = ""
    }
}
