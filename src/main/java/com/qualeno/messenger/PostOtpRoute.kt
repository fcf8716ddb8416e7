package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry
import com.qualeno.messenger.data.api.MessengerUserDto
import com.qualeno.messenger.ui.auth.PostOtpPasswordScreen

internal class PostOtpRoute(
    private val container: com.qualeno.messenger.AppContainer,
    private val pendingPostOtpUser: androidx.compose.runtime.MutableState<MessengerUserDto?>,
    private val nav: androidx.navigation.NavHostController,
    private val context: android.content.Context,
    private val termsStore: com.qualeno.messenger.data.TermsAgreementStore,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val pendingShare: androidx.compose.runtime.MutableState<com.qualeno.messenger.data.PendingShare?>,
) {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The user handed over from the OTP step; it is null if that state was cleared or never
        // set.
        val user = readPendingPostOtpUser(pendingPostOtpUser)
        if (user == null) {
            // Without a user there is nothing to show, so leave once; popping inside
            // LaunchedEffect keeps navigation out of composition. Only this route is popped: after
            // Save password the route, still shown while it animates out, lands here too.
            LaunchedEffect(Unit) { nav.popBackStack(ROUTE_POST_OTP, inclusive = true) }
        } else {
            // The pending user is cleared before signing in, so a later visit to this route pops
            // back instead of reusing it.
            PostOtpPasswordScreen(
                authRepository = container.authRepository,
                initialUser = user,
                onContinue = { me ->
                    writePendingPostOtpUser(pendingPostOtpUser, null)
                    messengerNavGoSignedIn(nav, context, container, termsStore, scope, pendingShare, me)
                },
            )
        }
    }
}
