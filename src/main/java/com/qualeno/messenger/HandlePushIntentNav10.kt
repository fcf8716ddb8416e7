/*
 * Mutates the builder navigate passes in: launchSingleTop reuses a top destination, and nothing is
 * popped.
 */
package com.qualeno.messenger

import androidx.navigation.NavOptionsBuilder

/** Navigates with `launchSingleTop` set. */
internal object HandlePushIntentNav10 : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.launchSingleTop = true
    }
}
