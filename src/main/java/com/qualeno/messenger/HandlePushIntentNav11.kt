/*
 * Options block for navigate that only sets launchSingleTop, so a topmost destination isn't
 * stacked again.
 */
package com.qualeno.messenger

import androidx.navigation.NavOptionsBuilder

/** Navigates with `launchSingleTop` set. */
internal object HandlePushIntentNav11 : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.launchSingleTop = true
    }
}
