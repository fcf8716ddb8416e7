/*
 * Shows the phone sign-in screen as a navigation destination and turns its callbacks into route
 * changes. When a code has been sent, the phone, debug value, purpose and device-trust flag are
 * written into caller-owned states before the move to "phone-otp", so whatever reads those states
 * afterwards sees this attempt's values. The other callbacks switch to email sign-in or to phone
 * or email registration.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.auth.PhoneAuthMode
import com.qualeno.messenger.ui.auth.PhoneAuthScreen

internal class PhoneAuthRoute(
    private val container: AppContainer,
    private val nav: NavHostController,
    private val pendingPhoneState: MutableState<String>,
    private val pendingEmailState: MutableState<String>,
    private val pendingDebugState: MutableState<String?>,
    private val pendingDeviceTrustedState: MutableState<Boolean>,
    private val pendingOtpPurposeState: MutableState<String>,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        PhoneAuthScreen(
            authRepository = container.authRepository,
            mode = PhoneAuthMode.SignIn,
            onOtpSent = { phone, debug, purpose, deviceTrusted ->
                pendingPhoneState.value = phone
                pendingEmailState.value = ""
                pendingDebugState.value = debug
                pendingDeviceTrustedState.value = deviceTrusted
                pendingOtpPurposeState.value = purpose
                nav.navigate("phone-otp")
            },
            onUseEmail = {
                nav.navigate("signin") { launchSingleTop = true }
            },
            onPhoneRegister = {
                nav.navigate("phone-register")
            },
            onEmailRegister = {
                nav.navigate("register")
            },
        )
    }
}
