/*
 * Navigates the held controller to the "chat-lists" route each time it is invoked.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class ChatListsNavigation(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("chat-lists")
    }
}
