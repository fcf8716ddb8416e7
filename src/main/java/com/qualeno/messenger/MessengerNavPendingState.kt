package com.qualeno.messenger

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.qualeno.messenger.data.api.MessengerUserDto

/** The user handed from the OTP step to the post-OTP password step; null when none is waiting. */
internal fun readPendingPostOtpUser(pendingPostOtpUser: MutableState<MessengerUserDto?>): MessengerUserDto? =
    pendingPostOtpUser.value

internal fun writePendingPostOtpUser(
    pendingPostOtpUser: MutableState<MessengerUserDto?>,
    user: MessengerUserDto?,
) {
    pendingPostOtpUser.value = user
}

/** The hub slug (HubDeepLink) that home opens next; null once HomeShell has consumed it. */
internal fun writePendingHubDeepLink(pendingHubDeepLink: MutableState<String?>, hub: String?) {
    pendingHubDeepLink.value = hub
}

/**
 * The register screen's OTP callback: it stores the request in the shared pending state and opens
 * phone-otp (see [PhoneOtpNavigator]).
 */
internal fun registerPhoneAuthCallback(
    nav: NavHostController,
    pendingPhone: MutableState<String>,
    pendingEmail: MutableState<String>,
    pendingDebug: MutableState<String?>,
    pendingDeviceTrusted: MutableState<Boolean>,
    pendingOtpPurpose: MutableState<String>,
): (String, String?, String, Boolean) -> Unit =
    PhoneOtpNavigator(nav, pendingPhone, pendingEmail, pendingDebug, pendingDeviceTrusted, pendingOtpPurpose)
