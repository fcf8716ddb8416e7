/*
 * Runs a confirmed revoke for one linked device as a no-argument callback. It first closes the
 * confirmation. Then, if the device has an id, it launches RevokeDevice in the given scope,
 * handing it the repository and every UI state holder it may update.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.LinkedDeviceDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RevokeDeviceAction(
    private val device: LinkedDeviceDto,
    private val scope: CoroutineScope,
    private val revokeConfirm: MutableState<LinkedDeviceDto?>,
    private val features: FeaturesRepository,
    private val banner: MutableState<String?>,
    private val devices: MutableState<List<LinkedDeviceDto>>,
    private val hint: MutableState<String?>,
    private val linkCode: MutableState<String?>,
    private val qrPayload: MutableState<String?>,
    private val expiresAt: MutableState<String?>,
    private val ttlRemaining: MutableIntState,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        val id = device.id
        // Cleared before the id check, so the dialog closes even when there is nothing to revoke.
        revokeConfirm.value = null
        // A device without an id cannot be revoked, so the tap only dismisses.
        if (id == null) return
        scope.launch(
            block = RevokeDevice(features, id, banner, scope, devices, hint, linkCode, qrPayload, expiresAt, ttlRemaining, error),
        )
    }
}
