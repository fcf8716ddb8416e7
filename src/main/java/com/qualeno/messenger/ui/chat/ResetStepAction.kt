/*
 * Resets the step state to 0 when invoked.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

class ResetStepAction(
    private val step: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        step.value = 0
    }
}
