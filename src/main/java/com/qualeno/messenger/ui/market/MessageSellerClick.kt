/*
 * Opens a direct chat with a listing's owner. It starts the chat on the owner's user id in a
 * coroutine, then hands the new chat's uuid, a display name and a type to the navigation callback.
 * Failures go to the error state.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CatalogDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class MessageSellerClick(
    private val item: CatalogDto,
    private val chat: ChatRepository,
    private val coroutineScope: CoroutineScope,
    private val onOpenChat: (String, String, String) -> Unit,
    private val error: MutableState<String?>
) : Function0<Unit> {
  override fun invoke() {
    // The item must have ownerUserId; the !! throws before any coroutine starts if it is null.
    val sid = item.ownerUserId!!
    coroutineScope.launch {
      runCatching { chat.startDirect(peerId = sid) }.onSuccess {
        // The name falls back from the peer's name to the business name, then to "Seller".
        val peerName = it.peer?.name ?: item.businessName ?: "Seller"
        onOpenChat(it.uuid, peerName, it.type ?: "direct")
      }.onFailure { setError(error, ApiError.message(it)) }
    }
  }
}

private fun setError(error: MutableState<String?>, value: String?) { error.value = value }
