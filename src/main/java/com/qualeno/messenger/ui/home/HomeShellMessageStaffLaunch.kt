/*
 * Returns a handler taking an owner id and a fallback name; each call launches a coroutine in the
 * given scope that starts a direct chat, tags it, then opens it via onOpenChat.
 */
package com.qualeno.messenger.ui.home

import com.qualeno.messenger.AppContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Opens a direct chat with the owner, first tagging it with the Market and Customers labels when they exist. */
internal fun homeShellMessageStaffLaunch(
    scope: CoroutineScope,
    container: AppContainer,
    onOpenChat: (conversationId: String, peerName: String, convType: String, peerInitials: String?) -> Unit,
): (Long, String) -> Unit = { ownerUserId: Long, name: String ->
    val scopeName = name
    scope.launch {
        val c = runCatching { container.chatRepository.startDirect(peerId = ownerUserId) }.getOrNull() ?: return@launch
        // Labelling errors are swallowed, so the chat still opens without labels.
        runCatching {
            val labels = container.chatRepository.chatLabels()
            // A label matches by its system key or by a case-insensitive name, so a user label
            // named "market" also counts; the first match wins.
            val marketId = labels.firstOrNull { it.systemKey == "market" || it.name.equals("Market", ignoreCase = true) }?.id
            val customersId = labels.firstOrNull { it.systemKey == "customers" || it.name.equals("Customers", ignoreCase = true) }?.id
            val ids = listOfNotNull(marketId, customersId)
            if (ids.isNotEmpty()) {
                container.chatRepository.syncConversationLabels(uuid = c.uuid, labelIds = ids)
            }
        }
        // The title falls back from the conversation title to the peer's name to the name passed
        // in.
        val title: String = c.title ?: c.peer?.name ?: scopeName
        onOpenChat(c.uuid, title, c.type ?: "direct", null)
    }
}
