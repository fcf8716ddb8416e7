/*
 * Holds the docs list and two states so the chip label can be drawn later. When invoked it shows
 * the count docsCount returns, such as "Docs (4)" for 4.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ConversationMediaCountsDto
import com.qualeno.messenger.data.api.MessageDto

internal class DocsChipLabel(
    private val docs: List<MessageDto>,
    private val starredOnlyState: MutableState<Boolean>,
    private val countsState: MutableState<ConversationMediaCountsDto?>,
) {
    @Composable
    operator fun invoke() {
        Text("Docs (${docsCount(docs, starredOnlyState, countsState)})")
    }
}
