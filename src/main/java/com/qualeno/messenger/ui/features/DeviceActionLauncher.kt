/*
 * Runs an action for one linked device by launching a DeviceActionCoroutine in the given scope. It
 * hands that coroutine the repository, the same scope, and the state holders it may update: device
 * list, hint, link code fields, TTL and error.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.LinkedDeviceDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class DeviceActionLauncher(
    private val scope: CoroutineScope,
    private val features: FeaturesRepository,
    private val device: LinkedDeviceDto,
    private val devices: MutableState<List<LinkedDeviceDto>>,
    private val hint: MutableState<String>,
    private val linkCode: MutableState<String?>,
    private val qrPayload: MutableState<String?>,
    private val expiresAt: MutableState<String?>,
    private val ttlRemaining: MutableIntState,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Returns at once, and the work runs in the launched coroutine rather than on the caller.
        scope.launch(block = DeviceActionCoroutine(features, device, scope, devices, hint, linkCode, qrPayload, expiresAt, ttlRemaining, error))
    }
}
