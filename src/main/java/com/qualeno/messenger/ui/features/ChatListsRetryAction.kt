/*
 * Wraps the chat-list refresh as a no-argument callback so it can be passed as a click handler.
 * When invoked, it hands its captured scope, repository and the shared loading, list, error and
 * retry-pending states unchanged to chatListsScreenRefresh.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ChatListDto

import kotlin.Unit

import kotlinx.coroutines.CoroutineScope

internal class ChatListsRetryAction(
	private val scope: CoroutineScope,
	private val loading: MutableState<Boolean>,
	private val features: FeaturesRepository,
	private val lists: MutableState<List<ChatListDto>>,
	private val error: MutableState<String?>,
	private val loadRetryPending: MutableState<Boolean>,
) : Function0<Unit> {
  override fun invoke(): Unit =
      chatListsScreenRefresh(scope, loading, features, lists, error, loadRetryPending)
}
