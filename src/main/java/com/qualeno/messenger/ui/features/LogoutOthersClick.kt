/*
 * Handles the confirmed log-out-other-sessions action. It first closes the confirmation, then
 * launches a coroutine on the given scope that asks the repository to end the other sessions. On
 * success it shows the returned message as a banner and reloads the linked devices. On failure it
 * puts a readable API error message into the error state.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.LinkedDeviceDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LogoutOthersClick(
    private val scope: CoroutineScope,
    private val logoutOthersConfirm: MutableState<Boolean>,
    private val features: FeaturesRepository,
    private val banner: MutableState<String?>,
    private val devices: MutableState<List<LinkedDeviceDto?>>,
    private val hint: MutableState<String?>,
    private val linkCode: MutableState<String?>,
    private val qrPayload: MutableState<String?>,
    private val expiresAt: MutableState<String?>,
    private val ttlRemaining: MutableIntState,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The confirmation is dismissed at once, before the request starts, so it closes whether
        // or not the call succeeds.
        logoutOthersConfirm.setLogoutOthersConfirm(false)
        scope.launch {
            runCatching { features.logoutOtherSessions() }.onSuccess {
                // A null message falls back to a fixed text.
                banner.setBanner(it.message ?: "Logged out other sessions")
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
    }
}
