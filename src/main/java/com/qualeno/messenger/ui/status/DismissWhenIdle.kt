/*
 * Wraps a dismiss callback so that it runs only while the shared busy flag is false; taps made
 * while busy are dropped.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private class DismissWhenIdle(
    private val onDismiss: () -> Unit,
    private val busy: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (!isBusy(busy)) {
            onDismiss()
        }
    }
}

private fun isBusy(busy: MutableState<Boolean>): Boolean = busy.value
