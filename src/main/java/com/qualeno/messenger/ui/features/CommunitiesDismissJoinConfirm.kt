/*
 * Hides only the join confirmation step by setting its open flag to false, leaving the other join
 * state as it is.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class CommunitiesDismissJoinConfirm(
    private val joinConfirmOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setJoinConfirmOpen(joinConfirmOpen, false)
    }
}
