/*
 * Click callback that redeems the entered claim code through FeaturesRepository with the trimmed
 * code, the device model and this device's E2EE id. claimBusy is set before the coroutine starts
 * and cleared after success or failure, which drives the label in ClaimButtonLabel. On success it
 * stores any non-blank token, clears showClaim, then either runs companion sync or shows a banner,
 * and finally reloads linked devices; failures go to the shared error state.
 */
package com.qualeno.messenger.ui.features

import android.content.Context
import android.os.Build
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.crypto.E2eeDeviceId
import com.qualeno.messenger.crypto.E2eeKeyStore
import com.qualeno.messenger.crypto.E2eeRatchetStore
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.LinkedDeviceDto
import com.qualeno.messenger.data.api.MessengerApi
import kotlinx.coroutines.launch

@Suppress("FunctionSignature")
class LinkedDevicesClaimAction internal constructor(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val claimBusy: MutableState<Boolean>,
    private val features: FeaturesRepository,
    private val context: Context,
    private val claimCode: MutableState<String>,
    private val api: MessengerApi?,
    private val tokenStore: TokenStore?,
    private val showClaim: MutableState<Boolean>,
    private val e2eeStore: E2eeKeyStore,
    private val ratchetStore: E2eeRatchetStore,
    private val syncingCompanion: MutableState<Boolean>,
    private val banner: MutableState<String>,
    private val devices: MutableState<List<LinkedDeviceDto>>,
    private val hint: MutableState<String>,
    private val linkCode: MutableState<String>,
    private val qrPayload: MutableState<String>,
    private val expiresAt: MutableState<String>,
    private val ttlRemaining: MutableIntState,
    private val error: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Redeem the entered claim code on this device, then store the token and sync companion keys.
        claimBusy.value = true
        // claimBusy is already true here, so the button label shows the busy text before the
        // network call starts.
        scope.launch {
            // Exceptions from the claim call are captured here and sent to onFailure instead of
            // escaping the coroutine.
            runCatching {
                features.claimLinkCode(
                    claimCode.value.trim(),
                    Build.MODEL,
                    E2eeDeviceId.get(context),
                )
            }.onSuccess { res ->
                res.token?.takeIf { it.isNotBlank() }?.let { tokenStore?.token = it }
                showClaim.value = false
                // Companion sync needs the API; without it the banner shows the server message, or
                // a default text when that message is null.
                if (api != null) {
                    runCompanionSync(api, e2eeStore, ratchetStore, syncingCompanion, banner)
                } else {
                    banner.value = res.message ?: "Device linked"
                }
                // The device list is reloaded after either branch, so the newly linked device
                // appears.
                refreshDevices(scope, features, devices, hint, linkCode, qrPayload, expiresAt, ttlRemaining, error)
            }.onFailure { error.value = ApiError.message(it) }
            // This runs after either onSuccess or onFailure, so the busy label is reset in both
            // cases.
            claimBusy.value = false
        }
    }
}
