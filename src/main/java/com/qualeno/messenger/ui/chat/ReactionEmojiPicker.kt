package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.SettingsPrefs
import kotlinx.coroutines.delay

/**
 * The reaction choices ([MESSAGE_REACTION_EMOJIS]), after rows of the recent picks and the pinned
 * favourites; a tap picks one (and records it as recent), a long press pins or unpins it as a
 * favourite. While [busy] the choices are disabled; [error] is shown above them. The dialog
 * around it holds the cancel action ([showCancel] is false there).
 */
@Composable
internal fun ReactionEmojiPicker(
    onPick: (String) -> Unit,
    showCancel: Boolean,
    busy: Boolean,
    error: String?,
) {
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
    val choices = MESSAGE_REACTION_EMOJIS
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (error != null) {
            Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelMedium)
        }
        flash.value?.let {
            Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
        }
        // The recently picked ones come first, then the pinned favourites, each in a row of its own.
        val recentItems = recent.value
        if (recentItems.isNotEmpty()) {
            LazyRow {
                items(recentItems.size) { index ->
                    ReactionEmojiPickerRecentItem(recentItems, busy, prefs, onPick, recent, favStickers, flash).invoke(this, index)
                }
            }
        }
        val favItems = favStickers.value
        if (favItems.isNotEmpty()) {
            LazyRow {
                items(favItems.size) { index ->
                    ReactionEmojiPickerItem(favItems, busy, prefs, onPick, recent, favStickers, flash).invoke(this, index)
                }
            }
        }
        LazyVerticalGrid(
            columns = GridCells.Adaptive(48.dp),
            modifier = Modifier.fillMaxWidth().heightIn(max = 240.dp),
        ) {
            items(
                choices.size,
                contentType = ReactionEmojiPickerContentType(EmojiItemsNullContentType, choices),
            ) { index ->
                ReactionEmojiPickerChoiceItem(choices, busy, prefs, favStickers, flash, onPick, recent).invoke(this, index)
            }
        }
    }
}
