/*
 * Draws one emoji of the picker grid as a clickable Text. A tap hands the emoji to pick, along
 * with busy, prefs, onPick and recent. A long press hands it to toggleFav with prefs, favStickers
 * and flash.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualeno.messenger.data.SettingsPrefs

class ReactionEmojiPickerChoiceItem(
    private val items: List<String>,
    private val busy: Boolean,
    private val prefs: SettingsPrefs,
    private val favStickers: MutableState<List<String>>,
    private val flash: MutableState<String?>,
    private val onPick: (String) -> Unit,
    private val recent: MutableState<List<String>>,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        // The grid passes an index into items, and items[index] throws IndexOutOfBoundsException
        // if that index is past the list's end.
        val emoji = items[index]
        val shape = RoundedCornerShape(8.dp)
        // enabled = !busy turns off both the tap and the long press. clip comes before
        // combinedClickable, so the press ripple stays inside the 8 dp rounded shape. padding
        // comes last, so the 8 dp around the glyph is part of the tappable area.
        Text(
            emoji, fontSize = 24.sp, modifier = Modifier.clip(shape)
                .combinedClickable(onLongClick =
                    ReactionEmojiPickerChoiceToggleFav(emoji, prefs,
                        favStickers, flash), enabled = !busy, onClick =
                    ReactionEmojiPickerChoicePick(emoji, busy, prefs,
                        onPick, recent)).padding(8.dp))
    }
}
