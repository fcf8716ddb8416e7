/*
 * Forwards uuid and title to onOpenChat with a fixed third argument "group" and a null fourth.
 */
package com.qualeno.messenger.ui.home

private class HomeShellOpenGroupChat(
    private val onOpenChat: (String, String, String, String?) -> Unit,
) : (String, String) -> Unit {
    override fun invoke(uuid: String, title: String) {
        onOpenChat(uuid, title, "group", null)
    }
}
