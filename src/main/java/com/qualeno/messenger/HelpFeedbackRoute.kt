/*
 * Composable function object that draws the help and feedback screen. It needs no container and
 * gives the screen two callbacks built from one navigation controller.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.settings.HelpFeedbackScreen

internal class HelpFeedbackRoute(
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The order matters: the back action comes first and the open-about action second, both
        // rebuilt on each composition.
        HelpFeedbackScreen(
            HelpFeedbackPopBack(
                nav
            ),
            HelpFeedbackOpenAbout(
                nav
            )
        )
    }
}
