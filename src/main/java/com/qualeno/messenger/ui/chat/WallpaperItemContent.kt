/*
 * Renders grid cell i as a WallpaperSwatch, disabled while busy, whose click clears any error and
 * then selects that option.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.WallpaperOption

class WallpaperItemContent(
    private val items: List<WallpaperOption>,
    private val selectedId: String,
    private val busy: Boolean,
    private val onClearError: (() -> Unit)?,
    private val onSelect: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        val option = items[i]
        // When selectedId is "custom", no swatch is marked selected, even an option whose id is
        // "custom".
        WallpaperSwatch(
            option = option,
            selected = option.id == selectedId && selectedId != "custom",
            enabled = !busy,
            onClick = SelectWallpaperAfterClear(onClearError, onSelect, option),
        )
    }
}
