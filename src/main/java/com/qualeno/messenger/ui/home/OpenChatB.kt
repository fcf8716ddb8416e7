/*
 * Three-argument chat callback that forwards uuid, title and type to onOpenChat, with null as the
 * fourth argument.
 */
package com.qualeno.messenger.ui.home

internal class OpenChatB(
    private val onOpenChat: (String, String, String, String?) -> Unit,
) : (String, String, String) -> Unit {
    override fun invoke(uuid: String, title: String, type: String) { onOpenChat(uuid, title, type, null) }
}
