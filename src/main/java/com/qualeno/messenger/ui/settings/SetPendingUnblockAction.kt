/*
 * Captures one blocked row and, when invoked, stores it as the pending unblock, which
 * UnblockConfirmAction reads later to choose a retry.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

private class SetPendingUnblockAction(
    private val row: BlockedRow,
    private val pendingUnblockDelegate: MutableState<BlockedRow?>,
) : () -> Unit {
    override fun invoke() {
        setPendingUnblock(
            pendingUnblockDelegate,
            row,
        )
    }
}

private fun setPendingUnblock(s: MutableState<BlockedRow?>, v: BlockedRow?) { s.value = v }
