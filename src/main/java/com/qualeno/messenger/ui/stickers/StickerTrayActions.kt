package com.qualeno.messenger.ui.stickers

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualeno.messenger.data.StickerPackManageStore
import com.qualeno.messenger.data.StickerPackRepository
import com.qualeno.messenger.data.StickerPick
import com.qualeno.messenger.data.StickerRecentsStore
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.StickerDto
import com.qualeno.messenger.data.api.StickerPackDto
import com.qualeno.messenger.data.api.StickerRecentDto
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/*
 * What the sticker tray's fragments (StickerTraySheet's cells, rows and actions) call: the reload of the
 * installed packs and recents, the picks (each recorded as a recent before it is handed on), the local
 * favorites, the cell itself and the state accessors several fragments share.
 */

/**
 * Reloads the tray: the local recents at once, then the installed packs (arranged for the tray: hidden
 * packs left out, favorites first, the local order) and the server's recents and frequent stickers.
 */
internal fun reloadPacks(
    packsRepo: StickerPackRepository?,
    scope: CoroutineScope,
    store: StickerRecentsStore,
    installed: MutableState<List<StickerPackDto>>,
    loading: MutableState<Boolean>,
    softWarn: MutableState<String?>,
    error: MutableState<String?>,
    manageStore: StickerPackManageStore,
    selectedPackIndex: MutableIntState,
    remoteRecents: MutableState<List<StickerRecentDto>>,
    frequent: MutableState<List<StickerRecentDto>>,
    hideRecents: MutableState<Boolean>,
    localRecent: MutableState<List<String>>,
) {
    localRecent.value = store.recent()
    val repo = packsRepo ?: return
    loading.value = true
    scope.launch {
        runCatching { repo.installed() }
            .onSuccess { packs ->
                installed.value = manageStore.arrange(packs, forTray = true)
                // A selection past the end (a pack removed or hidden) goes back to the emoji.
                if (selectedPackIndex.intValue > installed.value.lastIndex) selectedPackIndex.intValue = -1
                error.value = null
            }
            .onFailure { e -> error.value = ApiError.message(e).ifBlank { "Couldn't load sticker packs." } }
        runCatching { repo.recentsBundle() }
            .onSuccess {
                remoteRecents.value = it.recents
                frequent.value = it.frequent
                softWarn.value = null
            }
            .onFailure { e -> softWarn.value = ApiError.message(e).ifBlank { "Couldn't load recent stickers." } }
        loading.value = false
    }
}

/** Clears the tray's error and warning. */
internal fun dismissTrayHonesty(error: MutableState<String?>, softWarn: MutableState<String?>) {
    error.value = null
    softWarn.value = null
}

/** Adds [emoji] to the local favorites, or takes it out. */
internal fun toggleFav(
    store: StickerRecentsStore,
    loadingState: MutableState<Boolean>,
    favoritesState: MutableState<List<String>>,
    errorState: MutableState<String?>,
    flashState: MutableState<String?>,
    emoji: String?,
) {
    if (emoji.isNullOrBlank()) return
    val added = store.toggleFavorite(emoji)
    favoritesState.value = store.favorites()
    errorState.value = null
    flashState.value = if (added) "Added to favorites" else "Removed from favorites"
}

/** A built-in emoji picked: kept as a recent, on the device and on the server, then handed on. */
internal fun pickEmoji(
    store: StickerRecentsStore,
    packsRepo: StickerPackRepository,
    coroutineScope: CoroutineScope,
    onPick: (StickerPick) -> Unit,
    loadingState: MutableState<Boolean>,
    localRecentState: MutableState<List<String>>,
    hideRecentsState: MutableState<Boolean>,
    remoteRecentsState: MutableState<List<StickerRecentDto>>,
    frequentState: MutableState<List<StickerRecentDto>>,
    softWarnState: MutableState<String?>,
    emoji: String,
) = recordAndPick(
    packsRepo, coroutineScope, onPick, StickerPick(emoji = emoji), null,
    remoteRecentsState, frequentState, softWarnState, store, localRecentState,
)

/** A recent sticker picked again. */
internal fun pickRecent(
    packsRepo: StickerPackRepository,
    scope: CoroutineScope,
    onPick: (StickerPick) -> Unit,
    loading: MutableState<Boolean>,
    remoteRecents: MutableState<List<StickerRecentDto>>,
    frequent: MutableState<List<StickerRecentDto>>,
    hideRecents: MutableState<Boolean>,
    softWarn: MutableState<String?>,
    store: StickerRecentsStore,
    localRecent: MutableState<List<String>>,
    recent: StickerRecentDto,
) = recordAndPick(
    packsRepo, scope, onPick,
    StickerPick(emoji = recent.emoji, mediaUrl = recent.mediaUrl, animated = recent.isAnimated == true),
    recent.stickerId, remoteRecents, frequent, softWarn, store, localRecent,
)

/** A sticker of an installed pack picked. */
internal fun pickSticker(
    packsRepo: StickerPackRepository,
    scope: CoroutineScope,
    onPick: (StickerPick) -> Unit,
    loading: MutableState<Boolean>,
    softWarn: MutableState<String?>,
    store: StickerRecentsStore,
    localRecent: MutableState<List<String>>,
    hideRecents: MutableState<Boolean>,
    remoteRecents: MutableState<List<StickerRecentDto>>,
    frequent: MutableState<List<StickerRecentDto>>,
    sticker: StickerDto,
) = recordAndPick(
    packsRepo, scope, onPick,
    StickerPick(emoji = sticker.emoji, mediaUrl = sticker.mediaUrl, sticker = sticker, animated = sticker.isAnimated == true),
    sticker.id, remoteRecents, frequent, softWarn, store, localRecent,
)

/**
 * Keeps [pick] as a recent (its emoji on the device; the server's recents and frequent lists from its
 * answer), then hands it to [onPick]. The pick goes on after the server's answer, since handing it on
 * closes the tray and with it [scope]; a failed record is a warning only.
 */
private fun recordAndPick(
    packsRepo: StickerPackRepository,
    scope: CoroutineScope,
    onPick: (StickerPick) -> Unit,
    pick: StickerPick,
    stickerId: Long?,
    remoteRecents: MutableState<List<StickerRecentDto>>,
    frequent: MutableState<List<StickerRecentDto>>,
    softWarn: MutableState<String?>,
    store: StickerRecentsStore,
    localRecent: MutableState<List<String>>,
) {
    pick.emoji?.let { store.addRecent(it) }
    localRecent.value = store.recent()
    scope.launch {
        runCatching { packsRepo.recordRecent(stickerId, pick.emoji, pick.mediaUrl) }
            .onSuccess {
                remoteRecents.value = it.recents
                frequent.value = it.frequent
            }
            .onFailure { e ->
                if (e is CancellationException) throw e
                softWarn.value = ApiError.message(e).ifBlank { "Couldn't save recent sticker." }
            }
        onPick(pick)
    }
}

/**
 * One sticker cell: its image when it has a media URL (named by its emoji), else its emoji; a tap picks
 * it, a long press marks it favorite or not (a star shows the favorites). The cell takes each of the
 * names its callers give these.
 */
@Composable
internal fun StickerCell(
    emoji: String? = null,
    mediaUrl: String? = null,
    glyph: String? = null,
    imageUrl: String? = null,
    animated: Boolean = false,
    isAnimated: Boolean = false,
    isFavorite: Boolean = false,
    favorite: Boolean = false,
    isMine: Boolean = false,
    videoCapable: Boolean = false,
    onClick: (() -> Unit)? = null,
    onTap: (() -> Unit)? = null,
    onStandardTap: (() -> Unit)? = null,
    onFavoriteClick: (() -> Unit)? = null,
    onRowAction: (() -> Unit)? = null,
    onToggleFavorite: (() -> Unit)? = null,
) {
    val e = emoji ?: glyph
    val url = (mediaUrl ?: imageUrl)?.takeIf { it.isNotBlank() }
    Box(
        Modifier
            .size(56.dp)
            .combinedClickable(
                onClick = onClick ?: onTap ?: onStandardTap ?: {},
                onLongClick = onToggleFavorite ?: onFavoriteClick ?: onRowAction,
            )
            .semantics { if (url != null && e != null) contentDescription = e },
        contentAlignment = Alignment.Center,
    ) {
        if (url != null) {
            AnimatedStickerImage(url, Modifier.size(52.dp), placeholderEmoji = e)
        } else {
            Text(e.orEmpty(), fontSize = 30.sp)
        }
        if (isFavorite || favorite) {
            Text("★", fontSize = 10.sp, modifier = Modifier.align(Alignment.TopEnd).padding(2.dp))
        }
    }
}

internal fun readFavorites(s: MutableState<List<String>>): List<String> = s.value

internal fun installedPacks(s: MutableState<List<StickerPackDto>>): List<StickerPackDto> = s.value

internal fun readInstalled(s: MutableState<List<StickerPackDto>>): List<StickerPackDto> = s.value

internal fun setSelectedPackIndex(s: MutableIntState, v: Int) { s.intValue = v }

internal fun setManagePack(s: MutableState<StickerPackDto?>, v: StickerPackDto?) { s.value = v }

internal fun setFlash(s: MutableState<String?>, v: String?) { s.value = v }

@JvmName("setFlashOf")
internal fun MutableState<String?>.setFlash(value: String?) { this.value = value }

internal fun MutableState<String>.setQuery(value: String) { this.value = value }

internal fun retryLabel(lastFailKind: MutableState<String?>): String = when (lastFailKind.value) {
    "install" -> "Retry install"
    "favorite" -> "Retry favorite"
    "remove" -> "Retry remove"
    else -> "Retry"
}
