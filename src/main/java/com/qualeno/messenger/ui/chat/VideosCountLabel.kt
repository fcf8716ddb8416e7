/*
 * Renders the videos tab label as "Videos (n)" in a composable function object, where n comes from
 * videoCount given the videos list, the starred-only flag state and the media counts state.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ConversationMediaCountsDto
import com.qualeno.messenger.data.api.MessageDto

internal class VideosCountLabel(
    private val videos: List<MessageDto>,
    private val starredOnly: MutableState<Boolean>,
    private val counts: MutableState<ConversationMediaCountsDto?>,
):  @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text("Videos (${videoCount(videos, starredOnly, counts)})")
    }
}
