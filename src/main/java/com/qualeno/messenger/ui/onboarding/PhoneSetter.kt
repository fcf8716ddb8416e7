/*
 * Function object that stores each received string as the current phone state value.
 */
package com.qualeno.messenger.ui.onboarding

import androidx.compose.runtime.MutableState

internal class PhoneSetter(private val phoneDelegate: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        phoneDelegate.value = it
    }
}
