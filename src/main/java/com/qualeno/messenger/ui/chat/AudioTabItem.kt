/*
 * Draws the Audio filter chip in a lazy list item. It is selected while currentTab gives
 * MediaTab.Audio, clicks go to a remembered SelectAudioTab, and the label is drawn by
 * AudioCountLabel.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.api.ConversationMediaCountsDto
import com.qualeno.messenger.data.api.MessageDto

@Composable
internal fun LazyItemScope.AudioTabItem(
    tabState: MutableState<MediaTab>,
    loadingState: MutableState<Boolean>,
    messagesState: MutableState<List<MessageDto>>,
    audio: List<MessageDto>,
    starredOnlyState: MutableState<Boolean>,
    countsState: MutableState<ConversationMediaCountsDto?>,
) {
    FilterChip(
        selected = currentTab(tabState) == MediaTab.Audio,
        onClick = remember { SelectAudioTab(tabState) },
        label = { AudioCountLabel(audio, starredOnlyState, countsState).invoke() },
        enabled = !isLoading(loadingState) || !messages(messagesState).isEmpty(),
    )
}
