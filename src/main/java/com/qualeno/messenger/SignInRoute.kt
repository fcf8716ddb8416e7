/*
 * Composable function object for the sign-in destination. It gives the screen the container's auth
 * repository and four callbacks. The first callback is built from every stored dependency, and the
 * other three are built from the navigation controller alone. The context, terms store, coroutine
 * scope and pending-share state are kept only to build that first callback.
 */
package com.qualeno.messenger

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.data.PendingShare
import com.qualeno.messenger.data.TermsAgreementStore
import com.qualeno.messenger.ui.auth.SignInScreen
import kotlinx.coroutines.CoroutineScope

internal class SignInRoute(
    private val container: AppContainer,
    private val nav: NavHostController,
    private val context: Context,
    private val termsStore: TermsAgreementStore,
    private val scope: CoroutineScope,
    private val pendingShare: MutableState<PendingShare?>,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        SignInScreen(
            container.authRepository,
            SignInSuccess(nav,context,container,termsStore,scope,pendingShare),
            RegisterNavigate(
                nav
            ),
            ForgotNavigate(
                nav
            ),
            EmailCodeNavigate(
                nav
            )
        )
    }
}
