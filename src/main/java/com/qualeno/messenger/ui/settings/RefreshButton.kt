package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ChatLabelDto
import kotlinx.coroutines.CoroutineScope

private class RefreshButton(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val chat: ChatRepository,
    private val labels: MutableState<List<ChatLabelDto>>,
    private val error: MutableState<String?>,
    private val loadRetryPending: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(
        topAppBar: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        // Skip recomposition when nothing relevant changed.
        if ((changed and 81) != 16 || !composer.skipping) {
            // Disabled while a load runs or while busy is set, so a second tap cannot start an
            // overlapping refresh.
            TextButton(
                onClick = RefreshAction(
                    scope = scope,
                    loading = loading,
                    chat = chat,
                    labels = labels,
                    error = error,
                    loadRetryPending = loadRetryPending,
                ),
                enabled = !isLoading(loading) && !isBusy(busy),
                content = RefreshButtonLabel(loading),
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}
