package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.qualeno.messenger.data.SettingsPrefs
import kotlinx.coroutines.delay

/**
 * Rows of stickers: the recently sent ones, the favourites, then the built-in stickers
 * ([BUILTIN_STICKERS]). A tap hands the sticker to [onPick] (and records it as recent); a long
 * press pins or unpins it as a favourite. With [focusInSearchLabel] a label says the rows are an
 * alternative to the search below them.
 */
@Composable
internal fun ReactionStickersStrip(onPick: (String) -> Unit, focusInSearchLabel: Boolean) {
    val context = LocalContext.current
    val prefs = remember { SettingsPrefs(context) }
    val recent = remember { mutableStateOf(readPackedStringList(prefs, PREF_KEY_RECENT_CHAT_STICKERS)) }
    val favStickers = remember { mutableStateOf(readPackedStringList(prefs, PREF_KEY_FAVORITE_CHAT_STICKERS)) }
    val flash = remember { mutableStateOf<String?>(null) }
    // A favourite toggle's note clears itself after a moment.
    LaunchedEffect(flash.value) {
        if (flash.value != null) {
            delay(1400)
            flash.value = null
        }
    }
    val busy = false
    Column {
        if (focusInSearchLabel) {
            Text("Or send a sticker", style = MaterialTheme.typography.labelSmall)
        }
        flash.value?.let {
            Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
        }
        val recentItems = recent.value
        if (recentItems.isNotEmpty()) {
            LazyRow {
                items(
                    recentItems.size,
                    key = RecentStickerItemKeyAt(RecentStickerKey, recentItems),
                ) { i ->
                    val s = recentItems[i]
                    ReactionStickerChip(
                        text = s,
                        enabled = !busy,
                        onClick = RecentStickerPickAction(s, busy, prefs, onPick, recent),
                        onLongClick = RecentStickerToggleFavAction(s, prefs, favStickers, flash),
                    )
                }
            }
        }
        val favItems = favStickers.value
        if (favItems.isNotEmpty()) {
            LazyRow {
                items(
                    favItems.size,
                    key = FavStickerItemKeyAt(FavStickerKey, favItems),
                ) { i ->
                    FavStickerItem(favItems, busy, prefs, onPick, recent, favStickers, flash).invoke(this, i)
                }
            }
        }
        LazyRow {
            items(
                BUILTIN_STICKERS.size,
                key = ReactionStickersStripKeyMapper(ReactionStickersStripKey, BUILTIN_STICKERS),
                contentType = ReactionStickersStripContentType(ReactionStickersStripNullKey, BUILTIN_STICKERS),
            ) { i ->
                ReactionStickersStripItem(BUILTIN_STICKERS, busy, prefs, favStickers, flash, onPick, recent)
                    .invoke(this, i)
            }
        }
    }
}
