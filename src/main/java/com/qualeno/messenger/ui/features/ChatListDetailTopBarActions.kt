/*
 * Builds the top bar actions for a chat list detail screen as a RowScope content lambda for the
 * caller to place in its bar. Refresh calls reloadChatList with the shared screen state. Rename
 * and Edit only set state flags (renameOpen, editing); nothing here opens a dialog or an edit mode
 * itself.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ChatListConversationDto
import kotlinx.coroutines.CoroutineScope

/**
 * The state values are read inside the returned lambda, so they are read each time the caller's
 * row composes, not when this function is called.
 */
@Composable
internal fun chatListDetailActions(
    loading: androidx.compose.runtime.MutableState<Boolean>,
    busy: androidx.compose.runtime.MutableState<Boolean>,
    listKind: androidx.compose.runtime.MutableState<String>,
    renameOpen: androidx.compose.runtime.MutableState<Boolean>,
    renameDraft: androidx.compose.runtime.MutableState<String>,
    title: androidx.compose.runtime.MutableState<String>,
    editing: androidx.compose.runtime.MutableState<Boolean>,
    features: FeaturesRepository,
    listUuid: String,
    convs: androidx.compose.runtime.MutableState<List<ChatListConversationDto>>,
    selected: androidx.compose.runtime.MutableState<Set<String>>,
    error: androidx.compose.runtime.MutableState<String?>,
    scope: CoroutineScope,
): @Composable RowScope.() -> Unit = {
    TextButton(
        enabled = !loading.value && !busy.value,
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
        // Refresh is disabled while loading or busy is true; after a tap the label reads "…" until
        // the finally block in reloadChatList resets loading.
        Text(if (loading.value) "…" else "Refresh")
    }
    // Rename and edit are only offered for custom lists
    if (listKind.value == "custom") {
        // The draft is reset to the current title before the flag opens, so text left from an
        // earlier rename is dropped each time.
        TextButton(
            onClick = {
                renameDraft.value = title.value
                renameOpen.value = true
            },
            content = { Text("Rename") },
        )
        // Unlike Refresh, Rename and Edit ignore loading and busy and stay enabled during a
        // reload.
        TextButton(
            onClick = { editing.value = true },
            content = { Text("Edit") },
        )
    }
}
