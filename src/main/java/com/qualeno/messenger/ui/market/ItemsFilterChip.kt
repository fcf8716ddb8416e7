/*
 * Renders one Material 3 filter chip for the string at a given index of a fixed list, as a
 * composable lambda taking a lazy item scope and an index. The chip reads and writes a nullable
 * string state. It shows as selected when that state equals its string, and clicking it stores its
 * string there.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

@OptIn(ExperimentalMaterial3Api::class)
class ItemsFilterChip(
    private val items: List<String>,
    private val collectionFilter: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items; outside 0 until items.size the list lookup throws.
        val cat = items[index]
        // Selection uses string equality, so duplicate entries in items appear selected together.
        // Clicking an already selected chip writes the same value again instead of clearing it,
        // and the label is held to one clipped line.
        FilterChip(
            selected = collectionFilter.value == cat,
            onClick = {
                collectionFilter.value = cat
            },
            label = {
                Text(
                    text = (cat),
                    modifier = (Modifier),
                    color = (Color.Unspecified),
                    fontSize = (TextUnit.Unspecified),
                    fontStyle = (null),
                    fontWeight = (null),
                    fontFamily = (null),
                    letterSpacing = (TextUnit.Unspecified),
                    textDecoration = (null),
                    textAlign = (null),
                    lineHeight = (TextUnit.Unspecified),
                    overflow = (TextOverflow.Clip),
                    softWrap = (true),
                    maxLines = (1),
                    minLines = (1),
                    onTextLayout = (null),
                    style = (LocalTextStyle.current),
                )
            },
            modifier = (Modifier),
            enabled = (true),
            leadingIcon = (null),
            trailingIcon = (null),
            shape = (FilterChipDefaults.shape),
            colors = (FilterChipDefaults.filterChipColors()),
            interactionSource = (null),
        )
    }
}
