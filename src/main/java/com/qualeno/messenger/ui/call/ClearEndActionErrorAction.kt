/*
 * Callback that dismisses the end-action error by setting its state to null.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

internal class ClearEndActionErrorAction(
    private val endActionErrorDelegate: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        endActionErrorDelegate.value = null
    }
}
