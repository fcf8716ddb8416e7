/*
 * Callable that opens a direct chat with the given user and then starts a call in it through
 * onStartCallFromTab. The call title is the chat title, else the peer's name, else the passed
 * name. The user id is also passed as shopPartnerId.
 */
package com.qualeno.messenger.ui.home

import com.qualeno.messenger.AppContainer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HomeShellCallStaff(
    private val scope: CoroutineScope,
    private val container: AppContainer,
    private val onStartCallFromTab: (chatUuid: String, title: String, mediaMode: String, shopPartnerId: Long?) -> Unit,
) : (Long, String, String) -> Unit {
    override fun invoke(ownerUserId: Long, name: String, mediaMode: String) {
        // invoke returns before the chat is opened; the callback runs later inside scope.
        scope.launch {
            // If the direct chat cannot be opened, no call is started.
            runCatching {
                container.chatRepository.startDirect(peerId = ownerUserId)
            }.onSuccess { chat ->
                onStartCallFromTab(
                    chat.uuid,
                    chat.title ?: chat.peer?.name ?: name,
                    mediaMode,
                    ownerUserId,
                )
            }
        }
    }
}
