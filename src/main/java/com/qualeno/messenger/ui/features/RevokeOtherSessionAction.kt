/*
 * Suspending action that revokes one device's session, then sets a banner and reloads the
 * linked-device state through refreshDevices; failures go to error.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.LinkedDeviceDto

@Suppress("FunctionSignature")
class RevokeOtherSessionAction internal constructor(
    private val features: FeaturesRepository,
    private val id: Long?,
    private val banner: MutableState<String>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val devices: MutableState<List<LinkedDeviceDto>>,
    private val hint: MutableState<String>,
    private val linkCode: MutableState<String>,
    private val qrPayload: MutableState<String>,
    private val expiresAt: MutableState<String>,
    private val ttlRemaining: MutableIntState,
    private val error: MutableState<String>,
) {
    /**
     * This is a suspend operator and not a function type, so callers must invoke it from a
     * coroutine.
     */
    suspend operator fun invoke() {
        runCatching {
            // When id is null, id!! throws inside runCatching, so no request is sent and error is
            // set.
            features.revokeDevice(id!!, "session")
        }.onSuccess {
            banner.value = "Logged out remote session"
            refreshDevices(scope, features, devices, hint, linkCode, qrPayload, expiresAt, ttlRemaining, error)
        }.onFailure { error.value = ApiError.message(it) }
    }
}
