/*
 * Passes a chat's uuid, title, type and nullable kind unchanged to nav.openChat; the class is
 * private to this file.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

private class OpenChatAction(private val nav: NavHostController) : (String, String, String, String?) -> Unit {
    override fun invoke(uuid: String, title: String, type: String, kind: String?) {
        nav.openChat(uuid, title, type, kind)
    }
}
