/*
 * Stores each value it receives into the shared query state, replacing the old text.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

internal class SetQuery(private val query: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        query.value = value
    }
}
