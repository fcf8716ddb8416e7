/*
 * Shows the chat list detail screen's current error with Dismiss and Retry buttons, and shows
 * nothing while the error is null. Retry passes every state holder it received to reloadChatList,
 * so the banner and the reload share the same state.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ChatListConversationDto
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ChatListDetailErrorBanner(
    error: androidx.compose.runtime.MutableState<String?>,
    scope: CoroutineScope,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    features: FeaturesRepository,
    listUuid: String,
    title: androidx.compose.runtime.MutableState<String>,
    renameDraft: androidx.compose.runtime.MutableState<String>,
    listKind: androidx.compose.runtime.MutableState<String>,
    convs: androidx.compose.runtime.MutableState<List<ChatListConversationDto>>,
    selected: androidx.compose.runtime.MutableState<Set<String>>,
) {
    // The early return makes the composable emit nothing; clearing error removes the banner on the
    // next recomposition.
    val message = error.value ?: return
    Row {
        Text(message)
        TextButton(onClick = { error.value = null }) {
            Text("Dismiss")
        }
        // Retry leaves error as it is; reloadChatList clears it when its coroutine starts and may
        // set it again on failure.
        TextButton(
            onClick = {
                reloadChatList(
                    scope,
                    loading,
                    features,
                    listUuid,
                    title,
                    renameDraft,
                    listKind,
                    convs,
                    selected,
                    error,
                )
            },
        ) {
            Text("Retry")
        }
    }
}
