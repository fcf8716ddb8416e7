/*
 * Draws one emoji of a reaction strip, picked from items by index, as clickable text in a lazy
 * list. A tap goes to ReactionStickersStripPickAction and a long press to
 * ReactionStickersStripToggleFavAction. These actions write to settings and refresh the recent and
 * favorite states. The enabled flag on combinedClickable turns off both gestures while busy is
 * true.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.SettingsPrefs

internal class ReactionStickersStripItem(
    private val items: List<String>,
    private val busy: Boolean,
    private val prefs: SettingsPrefs,
    private val favStickers: MutableState<List<String>>,
    private val flash: MutableState<String?>,
    private val onPick: (String) -> Unit,
    private val recent: MutableState<List<String>>,
) {
    /**
     * combinedClickable is experimental foundation API, so this opt-in is required.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val emoji = items[index]
        // clip comes before combinedClickable so the press ripple stays inside the rounded
        // corners, and padding comes after it so the padded area also takes touches.
        Text(
            text = emoji,
            style = MaterialTheme.typography.headlineSmall,
            modifier =
                Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .combinedClickable(
                        enabled = !busy,
                        onLongClick = ReactionStickersStripToggleFavAction(emoji, prefs, favStickers, flash),
                        onClick = ReactionStickersStripPickAction(emoji, busy, prefs, onPick, recent),
                    ).padding(6.dp),
        )
    }
}
