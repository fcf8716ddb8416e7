/*
 * Options block for navigate when a chat opens from a push: launchSingleTop reuses a topmost
 * destination, popping nothing.
 */
package com.qualeno.messenger

import androidx.navigation.NavOptionsBuilder

/** Navigates with `launchSingleTop` set. */
internal object OpenChatFromPushNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.launchSingleTop = true
    }
}
