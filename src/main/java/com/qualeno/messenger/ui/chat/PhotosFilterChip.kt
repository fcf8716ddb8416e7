/*
 * Draws the Photos filter chip as a lazy list item. The chip shows as selected while the shared
 * tab state is Photos, and tapping it runs SelectPhotosTab to switch to that tab. Its label is a
 * PhotosCountLabel built from the same photos list and count states.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ConversationMediaCountsDto
import com.qualeno.messenger.data.api.MessageDto

internal class PhotosFilterChip(
    private val tab: MutableState<MediaTab>,
    private val loading: MutableState<Boolean>,
    private val messages: MutableState<List<MessageDto>>,
    private val photos: List<MessageDto>,
    private val starredOnly: MutableState<Boolean>,
    private val counts: MutableState<ConversationMediaCountsDto?>,
):  @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The chip is disabled only while loading with an empty message list; for example, loading
        // true with no messages disables it, and any loaded messages keep it enabled during later
        // loads.
        FilterChip(
            selected = tab.value == MediaTab.Photos,
            onClick = SelectPhotosTab(tab),
            label = { PhotosCountLabel(photos, starredOnly, counts).invoke() },
            enabled = !loading.value || messages.value.isNotEmpty(),
        )
    }
}
