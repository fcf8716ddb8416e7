/*
 * Sets only launchSingleTop on navigate's builder; the back stack stays as is, and a topmost
 * destination is reused.
 */
package com.qualeno.messenger

import androidx.navigation.NavOptionsBuilder

/** Navigates with `launchSingleTop` set. */
internal object HandlePushIntentNav13 : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.launchSingleTop = true
    }
}
