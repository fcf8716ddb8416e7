/*
 * Fills a lazy row with one circular swatch per StatusWaPalette hex. The class is itself the
 * LazyListScope content lambda: it reads the shared colorIndex during composition to highlight a
 * swatch and passes that same state to SelectColor on click, while busy being true disables every
 * click.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private class TextStatusColorRowContent(
    private val onBg: Color,
    private val colorIndex: MutableIntState,
    private val busy: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Positions in this list are the values colorIndex holds, so reordering it changes which
        // color a stored index selects.
        val keys: List<String> = StatusWaPalette.TextBgHexes
        // A null key keys items by position; with colorIndex at 2, item 2 draws at 36dp with a
        // solid 2dp onBg ring, and the others at 30dp with a 1dp ring at 35% alpha.
        scope.items(
            count = keys.size,
            key = null,
            // Items share no content type.
            contentType = { index ->
                keys[index]
                null
            },
            itemContent = { index ->
                val hex = keys[index]
                val c = StatusWaPalette.colorFromHex(hex)
                val picked = index == colorIndex.intValue
                Box(
                    Modifier
                        .size(if (picked) 36.dp else 30.dp)
                        .clip(CircleShape)
                        .background(c)
                        .then(
                            if (picked) Modifier.border(2.dp, onBg, CircleShape)
                            else Modifier.border(1.dp, onBg.copy(alpha = 0.35f), CircleShape),
                        )
                        .clickable(
                            enabled = !busy.value,
                            onClick = remember(index) { SelectColor(index, colorIndex) },
                        ),
                )
            },
        )
    }
}
