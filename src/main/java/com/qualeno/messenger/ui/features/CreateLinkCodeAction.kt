/*
 * Requests a new device link code in the given scope and writes the result into Compose state
 * holders, opening the QR view on success or setting an error message on failure. The linking flag
 * is set before the request and cleared after it, so the button can show progress while it runs.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ApiError

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class CreateLinkCodeAction(
    private val scope: CoroutineScope,
    private val linking: MutableState<Boolean>,
    private val features: FeaturesRepository,
    private val linkCode: MutableState<String?>,
    private val qrPayload: MutableState<String?>,
    private val expiresAt: MutableState<String?>,
    private val ttlRemaining: MutableIntState,
    private val showQr: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        linking.value = true
        scope.launch {
            // runCatching routes any thrown exception to onFailure, so the linking flag below is
            // reset on both paths.
            runCatching { features.createLinkCode() }
                .onSuccess { r ->
                    linkCode.value = r.linkCode
                    // Prefers the inline payload and falls back to the URL form only when it is
                    // null.
                    qrPayload.value = r.qrPayload ?: r.qrPayloadUrl
                    expiresAt.value = r.expiresAt
                    // Falls back to 300 seconds when the response carries no TTL
                    ttlRemaining.intValue = r.ttlSeconds ?: 300
                    showQr.value = true
                    // Clears a message left by an earlier failed attempt.
                    error.value = null
                }
                .onFailure { error.value = ApiError.message(it) }
            linking.value = false
        }
    }
}
