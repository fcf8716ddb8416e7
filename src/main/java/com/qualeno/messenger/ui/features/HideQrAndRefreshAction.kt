/*
 * Hides the QR view and then reloads the linked-device list. It passes the screen's device, hint,
 * link code, QR payload, expiry, TTL and error states on to refreshLinkedDevices unchanged.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.LinkedDeviceDto
import kotlinx.coroutines.CoroutineScope

internal class HideQrAndRefreshAction(
    private val showQr: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val features: FeaturesRepository,
    private val devices: MutableState<List<LinkedDeviceDto?>>,
    private val hint: MutableState<String?>,
    private val linkCode: MutableState<String?>,
    private val qrPayload: MutableState<String?>,
    private val expiresAt: MutableState<String?>,
    private val ttlRemaining: MutableIntState,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The QR flag is cleared before the refresh is called, so the view closes even if the
        // refresh throws.
        showQr.setShowQr(false)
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
    }
}
