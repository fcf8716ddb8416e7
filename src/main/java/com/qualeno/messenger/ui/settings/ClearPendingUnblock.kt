/*
 * Callable that clears the shared pending-unblock row, usable wherever a () -> Unit callback fits.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class ClearPendingUnblock(
    private val pendingUnblock: MutableState<BlockedRow?>,
) : () -> Unit {
    override fun invoke() {
        pendingUnblock.value = null
    }
}
