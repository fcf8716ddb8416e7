package com.qualeno.messenger

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.qualeno.messenger.data.PendingShare
import com.qualeno.messenger.data.TermsAgreementStore
import com.qualeno.messenger.data.api.MessengerUserDto
import com.qualeno.messenger.push.PushRegistrar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Where every sign-in ends (password, OTP, password set after OTP, the terms step). The terms gate
 * comes first: until the current [TermsAgreementStore.AGREEMENT_VERSION] is agreed, the user sees
 * only the terms step, which calls this again. A profile the server reports as incomplete goes to
 * profile setup, which runs [afterLogin] itself and continues to privacy onboarding. Everyone else
 * gets the post-login work and home, with the whole sign-in stack cleared, and then the share that
 * was waiting for the sign-in, if any.
 */
internal fun messengerNavGoSignedIn(
    nav: NavHostController,
    context: Context,
    container: AppContainer,
    termsStore: TermsAgreementStore,
    scope: CoroutineScope,
    pendingShare: MutableState<PendingShare?>,
    user: MessengerUserDto,
) {
    if (!termsStore.hasAgreed) {
        nav.navigate(ROUTE_TERMS, GoSignedInTermsNavOptions)
        return
    }
    if (user.profileComplete == false) {
        nav.navigate(ROUTE_PROFILE_SETUP, GoSignedInProfileSetupNavOptions)
        return
    }
    afterLogin(context, container, termsStore, scope)
    nav.navigate("home", GoSignedInHomeNavOptions)
    if (pendingShare.value != null) {
        nav.navigate(ROUTE_SHARE, GoSignedInSingleTop)
    }
}

/**
 * The work a fresh session needs: push registration (forced, the token belongs to a new account),
 * a full "login" sync, the E2EE key warm-up and the plan entitlements. None of it runs before the
 * current terms are agreed.
 */
internal fun afterLogin(
    context: Context,
    container: AppContainer,
    termsStore: TermsAgreementStore,
    scope: CoroutineScope,
) {
    if (!termsStore.hasAgreed) return
    PushRegistrar.registerIfLoggedIn(
        context = context,
        api = container.api,
        tokenStore = container.tokenStore,
        force = true,
    )
    container.syncCoordinator.syncNowAsync("login")
    container.syncCoordinator.warmE2eeKeysAsync(source = "login")
    scope.launch { container.planEntitlements.refresh(container.api) }
}
