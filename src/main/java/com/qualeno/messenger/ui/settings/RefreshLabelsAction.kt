/*
 * Turns refresh into a zero-argument callback: invoke passes the held scope, repository and label
 * states straight to refresh and does nothing before or after it.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ChatLabelDto
import kotlinx.coroutines.CoroutineScope

internal class RefreshLabelsAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val chat: ChatRepository,
    private val labels: MutableState<List<ChatLabelDto>>,
    private val error: MutableState<String?>,
    private val loadRetryPending: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        refresh(scope, loading, chat, labels, error, loadRetryPending)
    }
}
