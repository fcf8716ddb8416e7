/*
 * Adapts a four-argument chat opener to a three-argument callback by always passing null as the
 * fourth argument.
 */
package com.qualeno.messenger.ui.home

internal class OpenChatA(
    private val onOpenChat: (String, String, String, String?) -> Unit,
) : (String, String, String) -> Unit {
    override fun invoke(uuid: String, title: String, type: String) { onOpenChat(uuid, title, type, null) }
}
