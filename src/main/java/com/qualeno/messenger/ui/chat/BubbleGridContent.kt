/*
 * Fills a lazy grid with one swatch per bubble color option. It marks the swatch whose id equals
 * selectedId and disables every swatch while busy. A click clears any error through the optional
 * callback, then passes the option id to onSelect.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import com.qualeno.messenger.data.BubbleColorOption

internal class BubbleGridContent(
    private val options: List<BubbleColorOption>,
    private val selectedId: String?,
    private val busy: Boolean,
    private val onClearError: (() -> Unit)?,
    private val onSelect: (String) -> Unit,
) : (LazyGridScope) -> Unit {
    override fun invoke(lazyGridScope: LazyGridScope) {
        // Items are keyed by option id, so ids must be unique within options.
        lazyGridScope.items(items = options, key = { it.id }) { option ->
            val selected = option.id == selectedId
            BubbleSwatch(
                option = option,
                selected = selected,
                enabled = !busy,
                onClick = {
                    onClearError?.invoke()
                    onSelect(option.id)
                },
            )
        }
    }
}
