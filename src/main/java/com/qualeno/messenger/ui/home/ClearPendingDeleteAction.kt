/*
 * Resets the shared pending-delete id to null when invoked, leaving the entries untouched.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState

private class ClearPendingDeleteAction(
    private val pendingDeleteId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        pendingDeleteId.value = null
    }
}
