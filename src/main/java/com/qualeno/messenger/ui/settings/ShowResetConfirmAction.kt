/*
 * Callback that opens the reset confirmation by setting its flag to true.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class ShowResetConfirmAction(private val confirmReset: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        confirmReset.value = true
    }
}
