/*
 * No-argument action that sets the shared location explanation flag to true on each call.
 */
package com.qualeno.messenger.ui.onboarding

import androidx.compose.runtime.MutableState

internal class ShowLocationWhyAction(private val showLocationWhyDelegate: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showLocationWhyDelegate.value = true
    }
}
