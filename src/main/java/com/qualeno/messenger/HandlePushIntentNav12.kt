/*
 * Handed to navigate as its builder block; launchSingleTop keeps a duplicate of the top
 * destination off the stack.
 */
package com.qualeno.messenger

import androidx.navigation.NavOptionsBuilder

/** Navigates with `launchSingleTop` set. */
internal object HandlePushIntentNav12 : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.launchSingleTop = true
    }
}
