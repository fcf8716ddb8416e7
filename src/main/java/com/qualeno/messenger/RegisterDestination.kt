/*
 * Hosts the phone auth screen in register mode and routes its callbacks. A sent code goes to the
 * callback built by registerPhoneAuthCallback, which receives the controller and five shared
 * mutable states. Login, register-method and back requests each become a plain navigation call.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.auth.PhoneAuthMode
import com.qualeno.messenger.ui.auth.PhoneAuthScreen

/** Register destination; passes the shared pending OTP state to the phone auth callback. */
internal class RegisterDestination(
    private val container: AppContainer,
    private val nav: NavHostController,
    private val pendingPhone: MutableState<String>,
    private val pendingEmail: MutableState<String>,
    private val pendingDebug: MutableState<String?>,
    private val pendingDeviceTrusted: MutableState<Boolean>,
    private val pendingOtpPurpose: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        PhoneAuthScreen(
            authRepository = container.authRepository,
            mode = PhoneAuthMode.Register,
            onOtpSent = registerPhoneAuthCallback(
                nav,
                pendingPhone,
                pendingEmail,
                pendingDebug,
                pendingDeviceTrusted,
                pendingOtpPurpose
            ),
            onNavigateLogin = { nav.navigate(ROUTE_PHONE_LOGIN) },
            onNavigateRegisterWithMethod = { nav.navigate("register") },
            onBack = { nav.popBackStack() },
        )
    }
}
