/*
 * Sets the shared resetConfirm state to true; this class never sets it back to false.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

private class ShowResetConfirm(
    private val resetConfirm: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        resetConfirm.value = true
    }
}
