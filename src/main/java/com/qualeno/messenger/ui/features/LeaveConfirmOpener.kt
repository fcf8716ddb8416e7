/*
 * Opens the leave confirmation by setting its flag to true.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal fun openLeaveConfirm(
    leaveConfirmOpen: MutableState<Boolean>,
) {
    leaveConfirmOpen.value = true
}
