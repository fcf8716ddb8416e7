package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.SettingsPrefs
import kotlin.reflect.KMutableProperty1

/** The packed (comma-joined) list of recently sent chat stickers, newest first. */
internal val PREF_KEY_RECENT_CHAT_STICKERS: KMutableProperty1<SettingsPrefs, List<String>> =
    SettingsPrefs::recentReactionEmojis

/** The packed (comma-joined) list of the user's favourite chat stickers, newest pinned first. */
internal val PREF_KEY_FAVORITE_CHAT_STICKERS: KMutableProperty1<SettingsPrefs, List<String>> =
    SettingsPrefs::favoriteReactionStickers

internal fun readPackedStringList(
    prefs: SettingsPrefs,
    key: KMutableProperty1<SettingsPrefs, List<String>>,
): List<String> = key.get(prefs)

/** Puts [sticker] at the front of the list under [key]; the list's setter de-dupes and caps it. */
internal fun addStickerToPrefsList(
    prefs: SettingsPrefs,
    key: KMutableProperty1<SettingsPrefs, List<String>>,
    sticker: String,
) {
    key.set(prefs, listOf(sticker) + key.get(prefs))
}

internal fun toggleFavoriteSticker(prefs: SettingsPrefs, sticker: String) {
    prefs.toggleFavoriteReactionSticker(sticker)
}

internal fun stickerIsFavorite(prefs: SettingsPrefs, sticker: String): Boolean =
    sticker.trim() in prefs.favoriteReactionStickers

/** A tap sends the sticker (unless [busy]) after recording it in the recents. */
internal fun pick(
    busy: Boolean,
    prefs: SettingsPrefs,
    onPick: (String) -> Unit,
    recent: MutableState<List<String>>,
    emoji: String,
) {
    if (busy) return
    addStickerToPrefsList(prefs, PREF_KEY_RECENT_CHAT_STICKERS, emoji)
    recent.value = readPackedStringList(prefs, PREF_KEY_RECENT_CHAT_STICKERS)
    onPick(emoji)
}

/** A long press pins or unpins the sticker as a favourite and flashes the outcome. */
internal fun toggleFav(
    prefs: SettingsPrefs,
    favStickers: MutableState<List<String>>,
    flash: MutableState<String?>,
    emoji: String,
) {
    toggleFavoriteSticker(prefs, emoji)
    favStickers.value = readPackedStringList(prefs, PREF_KEY_FAVORITE_CHAT_STICKERS)
    flash.value = if (stickerIsFavorite(prefs, emoji)) "Saved to favorites" else "Removed"
}

/** One sticker: a tap picks it, a long press toggles it as a favourite. */
@Composable
internal fun ReactionStickerChip(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {
    Text(
        text = text,
        style = MaterialTheme.typography.headlineSmall,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .combinedClickable(enabled = enabled, onClick = onClick, onLongClick = onLongClick)
            .padding(6.dp),
    )
}
