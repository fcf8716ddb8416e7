/*
 * Wraps one user and the chat dependencies into a no-argument callback, so a list row can hold it
 * as a click handler.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicUserDto
import kotlinx.coroutines.CoroutineScope

internal class OpenUserChatAction(
    private val user: PublicUserDto,
    private val scope: CoroutineScope,
    private val social: SocialRepository,
    private val onOpenChat: (peerId: String, peerName: String, roomId: String) -> Unit,
    private val error: MutableState<String?>,
    private val info: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Passes everything by name to openChat, so the two same-typed message holders, error and
        // info, cannot be swapped by position.
        openChat(
            scope = scope,
            social = social,
            onOpenChat = onOpenChat,
            error = error,
            info = info,
            user = user,
        )
    }
}
