/*
 * Wraps the chat-list refresh as a () -> Unit click handler. It stores the coroutine scope, the
 * repository and four shared states when built, and each invoke passes them unchanged to
 * chatListsScreenRefresh.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ChatListDto
import kotlinx.coroutines.CoroutineScope

internal class RefreshAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val features: FeaturesRepository,
    private val lists: MutableState<List<ChatListDto>>,
    private val error: MutableState<String?>,
    private val loadRetryPending: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        chatListsScreenRefresh(scope, loading, features, lists, error, loadRetryPending)
    }
}
