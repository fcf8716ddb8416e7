/*
 * Wraps reloadChatList as a no-argument callback so that a button's onClick can start a reload; it
 * holds the coroutine scope, the repository, the list id and the screen's state holders, and
 * passes them on unchanged.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ChatListConversationDto

import kotlinx.coroutines.CoroutineScope

internal class ChatListDetailReloadCallback(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val features: FeaturesRepository,
    private val listUuid: String,
    private val title: MutableState<String>,
    private val renameDraft: MutableState<String>,
    private val listKind: MutableState<String>,
    private val convs: MutableState<List<ChatListConversationDto>>,
    private val selected: MutableState<Set<String>>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Each call passes the same scope, repository, list id and state holders by name, so
        // repeated clicks all target the same list and the same screen state.
        reloadChatList(
            scope = scope,
            loading = loading,
            features = features,
            listUuid = listUuid,
            title = title,
            renameDraft = renameDraft,
            listKind = listKind,
            convs = convs,
            selected = selected,
            error = error,
        )
    }
}
