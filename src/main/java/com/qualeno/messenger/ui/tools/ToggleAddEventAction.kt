/*
 * Inverts the showAdd flag, so repeated calls alternate it between true and false.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class ToggleAddEventAction(
    private val showAdd: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAdd.value = !showAdd.value
    }
}
