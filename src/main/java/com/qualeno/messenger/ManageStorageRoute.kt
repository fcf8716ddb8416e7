/*
 * Composable function object that draws the manage storage screen. The screen gets only a back
 * action bound to this route's navigation controller.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.settings.ManageStorageScreen

internal class ManageStorageRoute(
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A new pop-back object is made on every composition.
        ManageStorageScreen(
            ManageStoragePopBack(
                nav
            )
        )
    }
}
