/*
 * Dismiss callback that hides pattern setup by setting showPatternSetup false.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class DismissPatternSetup(
    private val showPatternSetup: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPatternSetup.value = false
    }
}
