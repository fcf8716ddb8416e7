/*
 * Writes each new location search text into the shared state that backs the field.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState

private class ServicesHubLocationQueryChange(private val locationQuery: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        locationQuery.value = it
    }
}
