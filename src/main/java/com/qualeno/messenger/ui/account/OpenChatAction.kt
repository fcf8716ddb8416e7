/*
 * Starts a direct chat for a looked-up profile in a coroutine, then navigates via onOpenChat or
 * posts into the shared info or error state; loading is cleared after either outcome.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.UsernameProfileDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class OpenChatAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val profile: UsernameProfileDto,
    private val lookup: MutableState<String>,
    private val chat: ChatRepository,
    private val onOpenChat: (peerUuid: String, peerName: String?) -> Unit,
    private val info: MutableState<String?>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        loading.writeLoading(true)
        scope.launch {
            // Prefers the profile's username; only when it is null does it fall back to the lookup
            // text, trimmed with one @ removed.
            val handle = profile.username ?: lookup.readLookup().trim().removePrefix("@")
            runCatching { chat.startDirect(username = handle) }
                .onSuccess { conv ->
                    conv.uuid?.takeIf { it.isNotBlank() }?.let { uuid ->
                        onOpenChat(uuid, profile.cardSubtitle ?: "@$handle")
                    } ?: info.writeInfo("Chat ready with ${profile.cardSubtitle ?: "@$handle"}")
                }
                .onFailure { error.writeError(it.message ?: "Could not start chat") }
            loading.writeLoading(false)
        }
    }
}

private fun MutableState<Boolean>.writeLoading(value: Boolean) { this.value = value }

private fun MutableState<String>.readLookup(): String = this.value

private fun MutableState<String?>.writeInfo(value: String?) { this.value = value }

private fun MutableState<String?>.writeError(value: String?) { this.value = value }
