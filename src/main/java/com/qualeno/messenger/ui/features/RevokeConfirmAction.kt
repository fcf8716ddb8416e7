/*
 * Records the given device, which may be null, as the one awaiting revoke confirmation.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.LinkedDeviceDto

internal class RevokeConfirmAction(
    private val device: LinkedDeviceDto?,
    private val revokeConfirm: MutableState<LinkedDeviceDto?>,
) : () -> Unit {
    override fun invoke() {
        revokeConfirm.setRevokeConfirm(device)
    }
}
