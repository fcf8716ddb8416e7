/*
 * Fills a lazy row with one round swatch for each entry in LABEL_COLORS. The swatch matching the
 * selected color gets a border, and tapping a swatch writes its hex string into the shared
 * selection. Both the selection and the busy flag are state holders owned by the caller, so
 * changes there recompose the row.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** LazyRow content listing the selectable label colors. */
internal class LabelColorsContent(
    private val selectedColor: MutableState<String>,
    private val busy: MutableState<Boolean>,
) : (androidx.compose.foundation.lazy.LazyListScope) -> Unit {
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyListScope) {
        val colors = LABEL_COLORS
        // This count-based items overload gives no key, so swatches are identified by position in
        // the list.
        scope.items(colors.size) { i ->
            val hex = colors[i]
            // Unparseable color strings fall back to gray.
            val modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(
                    runCatching { Color(android.graphics.Color.parseColor(hex)) }.getOrDefault(Color.Gray),
                )
                .then(
                    if (selectedColor.value.equals(hex, ignoreCase = true)) {
                        // The match ignores case, so "#ff0000" selected is bordered on a "#FF0000"
                        // entry.
                        Modifier.border(2.dp, MaterialTheme.colorScheme.onSurface, CircleShape)
                    } else {
                        // The empty Modifier leaves the swatch without a border but keeps one
                        // chain for both cases.
                        Modifier
                    },
                )
            Box(
                modifier = modifier.clickable(enabled = !busy.value) {
                    // Stores the list's own spelling of the hex string, so the selection's case
                    // follows LABEL_COLORS.
                    selectedColor.value = hex
                },
            )
        }
    }
}
