/*
 * Raises the shared flag that ConfirmClearAll lowers again once clear-all is confirmed.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

private class SetConfirmAllTrue(
    private val confirmAllState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmAllState.value = true
    }
}
