/*
 * Calls onDismiss only while the busy flag is false. A dismiss that arrives while busy is dropped,
 * not deferred.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private class DismissIfNotBusyAction(
    private val onDismiss: () -> Unit,
    private val busy: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        if (!this.busy.isBusy()) this.onDismiss.invoke()
    }

}

private fun MutableState<Boolean>.isBusy(): Boolean = this.value
