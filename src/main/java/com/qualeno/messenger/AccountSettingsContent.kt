/*
 * Builds the account settings destination by passing the container's repositories and token store
 * to AccountSettingsScreen, along with one callback per menu entry. Each callback either pops the
 * back stack or navigates to a fixed route string on the shared controller. Sign-out also calls
 * PushRegistrar.unregister before it leaves.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.push.PushRegistrar
import com.qualeno.messenger.ui.settings.AccountSettingsScreen

/**
 * Keeps the container and controller so that each instance can be called as a composable function.
 */
internal class AccountSettingsContent(
    private val container: AppContainer,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        AccountSettingsScreen(
            authRepository = container.authRepository,
            chatRepository = container.chatRepository,
            tokenStore = container.tokenStore,
            geoLadderRepository = container.geoLadderRepository,
            onBack = { nav.popBackStack() },
            onPrivacySecurity = { nav.navigate("security-history") },
            onSignOut = {
                PushRegistrar.unregister(container.api, container.tokenStore)
                // Clear the whole back stack before showing sign-in
                nav.navigate("signin") { popUpTo(0) { inclusive = true } }
            },
            onChangeNumber = { nav.navigate("change-number") },
            onUsername = { nav.navigate("username") },
            onQrContact = { nav.navigate("qr-contact") },
            onEditProfile = { nav.navigate("edit-about") },
            onSecondaryEmail = { nav.navigate("secondary-email") },
            onWallet = { nav.navigate("wallet-history") },
            onGeminiPlans = { nav.navigate("gemini-plans") },
        )
    }
}
