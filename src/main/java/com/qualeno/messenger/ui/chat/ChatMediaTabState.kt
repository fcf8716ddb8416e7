package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ConversationMediaCountsDto
import com.qualeno.messenger.data.api.MessageDto

/*
 * Reads and writes of the chat media gallery's state, as its tab chips (DocsTabItem, LinksTabItem and
 * their click and label classes) use them; the counts follow ChatMediaGalleryScreen: the server's
 * total unless the starred filter is on or the server gave none, else the listed items.
 */

internal fun setTab(tabState: MutableState<MediaTab>, tab: MediaTab) {
    tabState.value = tab
}

internal fun currentTab(tabState: MutableState<MediaTab>): MediaTab = tabState.value

internal fun isLoading(loadingState: MutableState<Boolean>): Boolean = loadingState.value

internal fun messages(messagesState: MutableState<List<MessageDto>>): List<MessageDto> = messagesState.value

internal fun docsCount(
    docs: List<MessageDto>,
    starredOnlyState: MutableState<Boolean>,
    countsState: MutableState<ConversationMediaCountsDto?>,
): Int = (if (!starredOnlyState.value) countsState.value?.docs else null) ?: docs.size

internal fun linksCount(
    links: List<Pair<MessageDto, String>>,
    starredOnlyState: MutableState<Boolean>,
    countsState: MutableState<ConversationMediaCountsDto?>,
): Int = (if (!starredOnlyState.value) countsState.value?.links else null) ?: links.size

internal fun photoCount(
    photos: List<MessageDto>,
    starredOnlyState: MutableState<Boolean>,
    countsState: MutableState<ConversationMediaCountsDto?>,
): Int = (if (!starredOnlyState.value) countsState.value?.photos else null) ?: photos.size

internal fun videoCount(
    videos: List<MessageDto>,
    starredOnlyState: MutableState<Boolean>,
    countsState: MutableState<ConversationMediaCountsDto?>,
): Int = (if (!starredOnlyState.value) countsState.value?.videos else null) ?: videos.size

internal fun audioCount(
    audio: List<MessageDto>,
    starredOnlyState: MutableState<Boolean>,
    countsState: MutableState<ConversationMediaCountsDto?>,
): Int = (if (!starredOnlyState.value) countsState.value?.audio else null) ?: audio.size
