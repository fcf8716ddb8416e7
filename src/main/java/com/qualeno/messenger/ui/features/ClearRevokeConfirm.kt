/*
 * Dismisses a pending device-revoke confirmation by clearing its shared state holder, as a
 * no-argument callback.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.LinkedDeviceDto

internal class ClearRevokeConfirm(
    private val revokeConfirm: MutableState<LinkedDeviceDto?>,
) : () -> Unit {
    override fun invoke() {
        revokeConfirm.value = null
    }
}
