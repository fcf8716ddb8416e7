/*
 * Callback that closes the reset confirmation by setting its flag to false; no preferences are
 * touched.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class DismissResetConfirmAction(private val confirmReset: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        confirmReset.value = false
    }
}
