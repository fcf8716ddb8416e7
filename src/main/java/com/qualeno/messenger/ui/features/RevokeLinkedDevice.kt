/*
 * Revokes one linked device through the repository and, on success, reloads the linked-device list
 * with the same screen states. Any thrown failure becomes a message in the error state instead.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.LinkedDeviceDto
import kotlinx.coroutines.CoroutineScope

internal suspend fun revokeLinkedDevice(
    features: FeaturesRepository,
    device: LinkedDeviceDto,
    scope: CoroutineScope,
    devices: MutableState<List<LinkedDeviceDto?>>,
    hint: MutableState<String?>,
    linkCode: MutableState<String?>,
    qrPayload: MutableState<String?>,
    expiresAt: MutableState<String?>,
    ttlRemaining: MutableIntState,
    error: MutableState<String?>,
) {
    // Because runCatching is inline, the return on a null id leaves the whole function early, so
    // nothing is sent, refreshed or reported.
    runCatching { features.revokeDevice(device.id ?: return, "push") }.onSuccess {
        refreshLinkedDevices(
            scope = scope,
            features = features,
            devices = devices,
            hint = hint,
            linkCode = linkCode,
            qrPayload = qrPayload,
            expiresAt = expiresAt,
            ttlRemaining = ttlRemaining,
            error = error,
        )
    }.onFailure { error.setError(ApiError.message(it)) }
}
