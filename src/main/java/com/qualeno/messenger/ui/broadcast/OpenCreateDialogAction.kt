/*
 * Click handler that opens the create-list dialog by setting createOpen to true.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState

internal class OpenCreateDialogAction(
    private val createOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setCreateOpen(createOpen, true)
    }
}
