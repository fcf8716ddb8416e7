/*
 * Fills the media gallery's horizontal tab row with one filter chip per media kind, followed by an
 * optional starred filter. The instance is handed to a lazy row as its content lambda, so invoke
 * runs whenever the row builds its items. All chips share the same tab, loading, message,
 * starred-only and count states, so a choice made in one chip is seen by the others on the next
 * recomposition. The starred chip also receives the starred set, busy flag and error state. It
 * passes these, together with the repository, coroutine scope and conversationUuid, to its click
 * handler and label.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ConversationMediaCountsDto
import com.qualeno.messenger.data.api.MessageDto

import kotlinx.coroutines.CoroutineScope

/** Satır sekmeleri; fotoğraf/video/ses/belge/bağlantı + yıldızlı filtre. */
internal class MediaTabsRowContent(
    private val features: FeaturesRepository?,
    private val tabState: MutableState<MediaTab>,
    private val loadingState: MutableState<Boolean>,
    private val messagesState: MutableState<List<MessageDto>>,
    private val photos: List<MessageDto>,
    private val starredOnlyState: MutableState<Boolean>,
    private val countsState: MutableState<ConversationMediaCountsDto?>,
    private val videos: List<MessageDto>,
    private val audio: List<MessageDto>,
    private val docs: List<MessageDto>,
    private val links: List<Pair<MessageDto, String>>,
    private val starredUuidsState: MutableState<Set<String>>,
    private val starredBusyState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val conversationUuid: String,
    private val starredErrorState: MutableState<String?>,
) : (LazyListScope) -> Unit {
    /**
     * Chips are added without keys, so their place in this fixed order (photos, videos, audio,
     * documents, links, starred) is their identity. The starred chip, when present, is always the
     * last one.
     */
    override fun invoke(lazyRow: LazyListScope) {
        // The photo and video chips are objects invoked with the item scope as receiver. The
        // audio, document and link chips below are called directly with named arguments.
        lazyRow.item {
            PhotosFilterChip(
                tab = tabState,
                loading = loadingState,
                messages = messagesState,
                photos = photos,
                starredOnly = starredOnlyState,
                counts = countsState,
            ).invoke(this)
        }
        lazyRow.item {
            VideosFilterChip(
                tab = tabState,
                loading = loadingState,
                messages = messagesState,
                videos = videos,
                starredOnly = starredOnlyState,
                counts = countsState,
            ).invoke(this)
        }
        // Each media chip gets only its own pre-filtered list plus the shared states. A new media
        // kind needs its own list parameter and item here.
        lazyRow.item {
            AudioTabItem(
                tabState = tabState,
                loadingState = loadingState,
                messagesState = messagesState,
                audio = audio,
                starredOnlyState = starredOnlyState,
                countsState = countsState,
            )
        }
        lazyRow.item {
            DocsTabItem(
                tabState = tabState,
                loadingState = loadingState,
                messagesState = messagesState,
                docs = docs,
                starredOnlyState = starredOnlyState,
                countsState = countsState,
            )
        }
        lazyRow.item {
            LinksTabItem(
                tabState = tabState,
                loadingState = loadingState,
                messagesState = messagesState,
                links = links,
                starredOnlyState = starredOnlyState,
                countsState = countsState,
            )
        }
        // The starred chip is added only when features is non-null. Inside this block it is
        // smart-cast to non-null before being passed to StarredFilterClick.
        if (features != null) {
            lazyRow.item {
                // The state values are read inside the item lambda, so changes to loading or to
                // the message list recompose this chip.
                val loading = loadingState.value
                val messages = messagesState.value
                // selected mirrors starredOnlyState. The chip is disabled only while a load runs
                // with nothing shown yet. For example, loading=true with an empty list disables
                // it, loading=true with 12 messages keeps it clickable, and loading=false always
                // enables it.
                FilterChip(
                    selected = starredOnlyState.value,
                    onClick = StarredFilterClick(
                        starredOnlyState = starredOnlyState,
                        starredUuidsState = starredUuidsState,
                        starredBusyState = starredBusyState,
                        features = features,
                        scope = scope,
                        conversationUuid = conversationUuid,
                        starredErrorState = starredErrorState,
                    ),
                    label = {
                        StarredChipLabel(
                            starredBusyState = starredBusyState,
                            starredOnlyState = starredOnlyState,
                            starredUuidsState = starredUuidsState,
                        ).invoke()
                    },
                    enabled = !loading || messages.isNotEmpty(),
                    leadingIcon = { Icon(Icons.Filled.Star, contentDescription = null) },
                )
            }
        }
    }
}
