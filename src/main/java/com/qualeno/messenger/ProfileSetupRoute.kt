/*
 * Shows profile setup with the auth repository. When setup completes, it runs afterLogin with the
 * context, container, terms store and coroutine scope, then navigates to privacy onboarding.
 * Neither composable parameter is read.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.qualeno.messenger.ui.auth.ProfileSetupScreen

/**
 * The context, terms store and scope are kept only so they can be passed to afterLogin once setup
 * completes.
 */
internal class ProfileSetupRoute(
    private val container: com.qualeno.messenger.AppContainer,
    private val nav: androidx.navigation.NavHostController,
    private val context: android.content.Context,
    private val termsStore: com.qualeno.messenger.data.TermsAgreementStore,
    private val scope: kotlinx.coroutines.CoroutineScope,
) {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        ProfileSetupScreen(
            authRepository = container.authRepository,
            onComplete = {
                // Run the post-login work, then replace the whole back stack
                // with the privacy onboarding step.
                afterLogin(context, container, termsStore, scope)
                nav.navigate("privacy-onboarding") {
                    popUpTo(0) { inclusive = true }
                }
            },
        )
    }
}
