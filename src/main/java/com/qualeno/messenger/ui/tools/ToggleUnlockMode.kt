/*
 * Flips pattern unlocking on or off and clears the error, so one mode's message does not carry
 * over.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class ToggleUnlockMode(
    private val unlockViaPatternState: MutableState<Boolean>,
    private val errorState: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() { unlockViaPatternState.value = !unlockViaPatternState.value; errorState.value = "" }
}
