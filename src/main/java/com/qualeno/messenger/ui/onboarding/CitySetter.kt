/*
 * Function object that writes each received string into the shared city state.
 */
package com.qualeno.messenger.ui.onboarding

import androidx.compose.runtime.MutableState

internal class CitySetter(private val cityDelegate: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        cityDelegate.value = it
    }
}
