/*
 * Starts an audio call with the listing owner: it opens a direct chat, then passes the chat's uuid
 * and a display name to the call callback. Failures set the error message, and both outcomes clear
 * the busy flag.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CatalogDto

internal class StartAudioCall(
  private val repository: ChatRepository,
  private val ownerId: Long,
  private val onStartCall: (String, String, String, Long?) -> Unit,
  private val listing: CatalogDto,
  private val busy: MutableState<Boolean>,
  private val errorMessage: MutableState<String?>,
) {
  suspend fun start() {
    runCatching { repository.startDirect(peerId = ownerId) }
        .onSuccess { dto ->
          busy.value = false
          // Prefers the peer's name, then the business name, then a fixed label.
          val name = dto.peer?.name ?: listing.businessName ?: "Seller"
          onStartCall(dto.uuid, name, "audio", ownerId)
        }
        .onFailure { e ->
          busy.value = false
          errorMessage.value = ApiError.message(e)
        }
  }
}
