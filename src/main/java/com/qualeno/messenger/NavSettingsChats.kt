/*
 * Navigates to the "settings-chats" route each time this callback is invoked.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class NavSettingsChats(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("settings-chats")
    }
}
