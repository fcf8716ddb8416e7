/*
 * Builds a callback that returns the location picker to search mode and clears its query text.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState

internal fun ServicesHubLocationReset(
    locationPickerModeState: MutableState<String>,
    locationQueryState: MutableState<String>,
): () -> Unit {
    return run {
        {
            locationPickerModeState.value = "search"
            locationQueryState.value = ""
        }
    }
}
