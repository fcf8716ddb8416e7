/*
 * Builds a search-field callback that copies each new query into the shared state.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal fun BlockedContactsSearchChange(query: MutableState<String>): (String) -> Unit =
    { it: String ->
        query.value = it
    }
