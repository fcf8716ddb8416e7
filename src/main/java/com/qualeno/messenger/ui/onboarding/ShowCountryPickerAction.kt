/*
 * No-argument action that only sets the shared country picker flag to true when invoked.
 */
package com.qualeno.messenger.ui.onboarding

import androidx.compose.runtime.MutableState

internal class ShowCountryPickerAction(private val showCountryPickerDelegate: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showCountryPickerDelegate.value = true
    }
}
