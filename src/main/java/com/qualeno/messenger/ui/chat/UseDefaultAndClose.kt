/*
 * Calls the use-default callback first, then sets the shared reset-confirmation state back to
 * false.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

private class UseDefaultAndClose(
    private val onUseDefault: () -> Unit,
    private val confirmReset: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onUseDefault()
        confirmReset.value = false
    }
}
