/*
 * Navigate options block: with launchSingleTop, going to the destination already on top reuses it
 * instead of adding a copy.
 */
package com.qualeno.messenger

import androidx.navigation.NavOptionsBuilder

/** Navigates with `launchSingleTop` set. */
internal object HandlePushIntentNav3 : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.launchSingleTop = true
    }
}
