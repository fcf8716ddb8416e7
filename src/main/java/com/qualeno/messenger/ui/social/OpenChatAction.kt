/*
 * Wraps one contact and its shared state into a no-argument action, so a caller can start openChat
 * for that contact through a plain () -> Unit. Each invoke forwards the same six captured values
 * unchanged.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.MatchedContactDto
import kotlinx.coroutines.CoroutineScope

private class OpenContactChatAction(
    private val contact: MatchedContactDto,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val social: SocialRepository,
    private val onOpenChat: Function3<String, String, String, Unit>,
    private val error: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        openChat(
            contact = contact,
            scope = scope,
            loading = loading,
            social = social,
            onOpenChat = onOpenChat,
            error = error,
        )
    }
}
