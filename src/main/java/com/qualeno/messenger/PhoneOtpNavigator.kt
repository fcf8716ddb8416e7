/*
 * Records a pending phone verification in shared state holders, then opens the phone-otp route
 * once all five writes are done.
 */
package com.qualeno.messenger

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

/**
 * Implements the callback's function type, so an instance can be passed directly wherever that
 * callback is expected.
 */
internal class PhoneOtpNavigator(
    private val nav: NavHostController,
    private val pendingPhone: MutableState<String>,
    private val pendingEmail: MutableState<String>,
    private val pendingDebug: MutableState<String?>,
    private val pendingDeviceTrusted: MutableState<Boolean>,
    private val pendingOtpPurpose: MutableState<String>,
) : (String, String?, String, Boolean) -> Unit {
    override fun invoke(phone: String, debugCode: String?, purpose: String, deviceTrusted: Boolean) {
        pendingPhone.value = phone
        // Resets any email left over from an earlier call.
        pendingEmail.value = ""
        pendingDebug.value = debugCode
        pendingDeviceTrusted.value = deviceTrusted
        pendingOtpPurpose.value = purpose
        nav.navigate("phone-otp")
    }
}
