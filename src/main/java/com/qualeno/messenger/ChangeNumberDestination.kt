/*
 * Hosts the change-number screen as a navigation destination, wiring it to the container's auth
 * repository.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.auth.ChangeNumberScreen

/** Change-number destination. */
internal class ChangeNumberDestination(
    private val container: AppContainer,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Completion and back both pop one entry, so either path returns to whichever screen
        // opened this one.
        ChangeNumberScreen(
            repository = container.authRepository,
            onDone = { nav.popBackStack() },
            onBack = { nav.popBackStack() },
        )
    }
}
