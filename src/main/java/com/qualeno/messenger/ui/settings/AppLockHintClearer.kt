/*
 * Sets the shared app lock hint to null, which removes any message on screen.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class AppLockHintClearer(private val appLockHint: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        appLockHint.value = null
    }
}
