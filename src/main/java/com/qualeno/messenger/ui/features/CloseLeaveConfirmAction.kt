/*
 * A no-argument callback that passes false for the held leave-confirm state to the screen setter.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class CloseLeaveConfirmAction(
    private val leaveConfirmOpen: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        communityDetailScreenSetLeaveConfirmOpen(leaveConfirmOpen, false)
    }
}
