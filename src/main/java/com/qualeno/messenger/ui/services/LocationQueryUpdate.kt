/*
 * Text-change callback that writes each new query string straight into the location query state.
 */
package com.qualeno.messenger.ui.services

internal class LocationQueryUpdate(
    private val locationQueryDelegate: androidx.compose.runtime.MutableState<kotlin.String>,
) : (kotlin.String) -> Unit {
    override fun invoke(it: kotlin.String) {
        setLocationQuery(locationQueryDelegate, it)
    }
}

/**
 * File-private writer for the query state.
 */
private fun setLocationQuery(s: androidx.compose.runtime.MutableState<String>, v: String) { s.value = v }
