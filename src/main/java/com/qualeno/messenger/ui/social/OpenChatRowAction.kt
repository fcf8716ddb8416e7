package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.MatchedContactDto
import kotlinx.coroutines.CoroutineScope

/**
 * Makes the same openChat call with the same arguments as OpenContactChatAction. Editing one of
 * them leaves the other unchanged.
 */
private class OpenChatRowAction(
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
