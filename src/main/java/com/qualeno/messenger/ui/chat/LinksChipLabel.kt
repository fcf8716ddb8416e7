/*
 * Holds the message and string pairs plus two states. When invoked it shows "Links (n)", where n
 * comes from linksCount, which also receives the starred-only and counts states.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ConversationMediaCountsDto
import com.qualeno.messenger.data.api.MessageDto

internal class LinksChipLabel(
    private val links: List<Pair<MessageDto, String>>,
    private val starredOnlyState: MutableState<Boolean>,
    private val countsState: MutableState<ConversationMediaCountsDto?>,
) {
    @Composable
    operator fun invoke() {
        Text("Links (${linksCount(links, starredOnlyState, countsState)})")
    }
}
