/*
 * Hosts the secondary-email screen as a navigation destination backed by the container's auth
 * repository.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.auth.SecondaryEmailScreen

/** Secondary-email destination. */
internal class SecondaryEmailDestination(
    private val container: AppContainer,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Done and back both pop the back stack once, so finishing or leaving returns to the
        // previous entry.
        SecondaryEmailScreen(
            auth = container.authRepository,
            onDone = { nav.popBackStack() },
            onBack = { nav.popBackStack() },
        )
    }
}
